package com.fenlerel.business.car;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** J1: the program starts, writes proc, answers, and stops when proc is deleted. */
class StartStopTest {

    @Test
    void startsAndStopsByProc() throws Exception {
        RunningApp.shared();
        RunningApp app = RunningApp.start(Map.of());
        assertEquals("1", Files.readString(app.dir.resolve("proc")));
        assertEquals(0, app.call("POST", "/bluescar/user/login", null,
                "{\"telephone\":\"13800000000\",\"password\":\"admin123\"}").getIntValue("code"));
        Files.delete(app.dir.resolve("proc"));
        assertTrue(app.process.waitFor(15, TimeUnit.SECONDS));
        assertEquals(0, app.process.exitValue());
        assertTrue(app.log().contains("准备停服"));
        assertTrue(app.log().contains("执行停服过程"));
        assertTrue(app.log().contains("SocketIO server stopped"), app.log());
    }

    @Test
    void procThatCannotBeWrittenEndsTheProgram() throws Exception {
        // mistake: the working folder holds a folder named proc, so proc cannot be written
        Path dir = Files.createTempDirectory("bluescar");
        Files.createDirectory(dir.resolve("proc"));
        RunningApp app = RunningApp.launch(Map.of(), dir);
        assertTrue(app.process.waitFor(60, TimeUnit.SECONDS));
        assertEquals(255, app.process.exitValue());
    }

    @Test
    void serverThatCannotStartEndsTheProgram() throws Exception {
        // mistake: a REST port that is not a number
        RunningApp app = RunningApp.launch(Map.of("port", "none"), Files.createTempDirectory("bluescar"));
        try {
            assertTrue(app.process.waitFor(60, TimeUnit.SECONDS));
            assertEquals(255, app.process.exitValue());
            assertFalse(Files.exists(app.dir.resolve("proc")));
        } finally {
            app.process.destroy();
        }
    }
}
