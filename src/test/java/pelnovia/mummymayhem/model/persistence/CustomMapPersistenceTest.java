/*
 * Round-trips a map through CustomMapPersistence and checks its failure path. One test saves a 12
 * by 6 map to a temporary file, loads it back and builds a GameModel from it; the other loads a
 * malformed file on the JavaFX thread and answers the error dialog with a TestFX robot.
 */
package pelnovia.mummymayhem.model.persistence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import pelnovia.mummymayhem.model.GameModel;
import pelnovia.mummymayhem.model.TestMaps;
import pelnovia.mummymayhem.model.map.Field;
import pelnovia.mummymayhem.model.map.FieldType;
import pelnovia.mummymayhem.model.map.Map;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;
import org.testfx.api.FxRobot;
import org.testfx.framework.junit5.ApplicationExtension;
import org.testfx.util.WaitForAsyncUtils;

/**
 * Saving and loading as the map editor and the game view's Load use them.
 */
@ExtendWith(ApplicationExtension.class)
class CustomMapPersistenceTest {

    private final CustomMapPersistence persistence = new CustomMapPersistence();

    @Test
    void savedMapLoadsBackAndStartsAGame(@TempDir Path dir) {
        List<List<Field>> fields = TestMaps.openFields(12, 6);
        // fields is indexed [x][y], so the cactus sits at column 5, row 3; getField below takes
        // the row first, hence getField(3, 5).
        fields.get(5).get(3).setType(FieldType.CACTUS);
        String path = dir.resolve("map.txt").toString();

        persistence.save(path, new CustomMapSave(12, 6, fields));
        CustomMapSave loaded = persistence.load(path);

        assertEquals(Map.getString(fields), loaded.toString());
        GameModel model = new GameModel(new Map(loaded.getFields()));
        assertEquals(12, model.getMap().getWidth());
        assertEquals(6, model.getMap().getHeight());
        assertEquals(FieldType.CACTUS, model.getMap().getField(3, 5).getType());
        // The model puts a building at row 3 of the rightmost column, column 11.
        assertTrue(model.getMap().getField(3, 11).hasBuilding());
    }

    @Test
    void badFileShowsAnErrorAndGivesAnEmptySave(@TempDir Path dir, FxRobot robot) throws Exception {
        Path file = Files.writeString(dir.resolve("bad.txt"), "8 4 OPEN SAND");
        CompletableFuture<CustomMapSave> result = new CompletableFuture<>();
        // load runs on the JavaFX thread, where its error dialog appears; the future carries the
        // save back to the test thread.
        Platform.runLater(() -> result.complete(persistence.load(file.toString())));

        // Waits up to 5 seconds for the OK button, then for pending FX events, so the message text
        // is in place before it is looked up.
        WaitForAsyncUtils.waitFor(5, TimeUnit.SECONDS, () -> robot.lookup("OK").tryQuery().isPresent());
        WaitForAsyncUtils.waitForFxEvents();
        assertTrue(robot.lookup("Bad file format!").tryQuery().isPresent());
        robot.clickOn("OK");
        CustomMapSave save = result.get(5, TimeUnit.SECONDS);
        assertTrue(save.getFields().isEmpty());
        assertEquals(0, save.getWidth());
    }
}
