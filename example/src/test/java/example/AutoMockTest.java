/*
 * Drives AutoMock on this project's service classes the way a user would. Each call runs inside
 * run, which captures everything AutoMock prints to System.out; assertSuccess then checks for one
 * success line per expected method. The file-existence checks rely on removeGenerated clearing
 * earlier output before each test.
 */
package example;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galmedex.auto.mock.AutoMock;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;

/**
 * Runs AutoMock as a user does, from a test of this project, and reads what it prints.
 */
public class AutoMockTest {

    /**
     * Relative path, resolved against the working directory the tests run from.
     */
    private static final Path MOCK_DIR = Paths.get("src", "test", "java", "mock");

    /**
     * Deletes files generated by a previous test, so each existence check proves the current call
     * wrote them.
     */
    @Before
    public void removeGenerated() throws Exception {
        Files.deleteIfExists(MOCK_DIR.resolve("UserServiceTest.java"));
        Files.deleteIfExists(MOCK_DIR.resolve("OrderServiceTest.java"));
    }

    @Test
    public void mockOneClass() throws Exception {
        String out = run(() -> AutoMock.mock("example.service.UserService"));
        assertSuccess(out, "UserService", "getName", "save", "filter", "award", "byInitial");
        assertTrue(Files.exists(MOCK_DIR.resolve("UserServiceTest.java")));
    }

    @Test
    public void mockSelectedModifiers() throws Exception {
        // The extra arguments are modifier prefixes. The test expects only getName and save to
        // match them, and filter, which returns a List, to produce no success line.
        String out = run(() -> AutoMock.mock("example.service.UserService", "public String", "public void"));
        assertSuccess(out, "UserService", "getName", "save");
        assertFalse(out.contains("[filter]"));
    }

    @Test
    public void mockPackage() throws Exception {
        String out = run(() -> AutoMock.mockPkg("example.service"));
        assertSuccess(out, "UserService", "getName", "save", "filter", "award", "byInitial");
        assertSuccess(out, "OrderService", "place", "items", "stock");
        assertTrue(Files.exists(MOCK_DIR.resolve("UserServiceTest.java")));
        assertTrue(Files.exists(MOCK_DIR.resolve("OrderServiceTest.java")));
    }

    /**
     * Needs one "-----[Class].[method] mock success!" line for each method and reports the whole
     * output when one is absent.
     */
    private static void assertSuccess(String out, String className, String... methods) {
        for (String method : methods) {
            assertTrue(out, out.contains(String.format("-----[%s].[%s] mock success!", className, method)));
        }
    }

    /**
     * Swaps System.out for an in-memory stream and restores it in finally, even when the call
     * throws. It then echoes the captured text to the real console so it still shows in the test
     * log.
     */
    private static String run(Runnable call) {
        PrintStream console = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            call.run();
        } finally {
            System.setOut(console);
        }
        console.print(out);
        return out.toString();
    }
}
