package pelnovia.mummymayhem;

public class Main {

    //only starts the main window, so we only need main here
    public static void main(String[] args) {
        MainWindow.main(args);
    }
}
