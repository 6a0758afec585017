package com.gardevo.pcnetandroid;

import android.os.Looper;

import com.gardevo.pcnetandroid.configuration.SettingsService;
import com.gardevo.pcnetandroid.library.operation.Operation;
import com.gardevo.pcnetandroid.library.model.LibraryModel;
import com.gardevo.pcnetandroid.library.operation.BaseFolioDownload;

import org.robolectric.Shadows;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/**
 * Starts the stand-in server of stubs/ once per test run, on a free port, serving a copy of
 * stubs/data that tests may change, and points the running app's endpoints at it.
 */
public final class TestServer {
    private static File _dataDirectory;
    private static int _port;

    private TestServer() {
    }

    /**
     * Starts the server unless it runs, sets the app's endpoints, and returns the data folder.
     */
    public static synchronized File start() throws Exception {
        if (_dataDirectory == null) {
            try (ServerSocket socket = new ServerSocket(0)) {
                _port = socket.getLocalPort();
            }
            Path copy = Files.createTempDirectory("stub-data");
            Path source = new File("stubs/data").toPath();
            try (Stream<Path> paths = Files.walk(source)) {
                for (Path path : (Iterable<Path>) paths::iterator) {
                    Files.copy(path, copy.resolve(source.relativize(path).toString()), StandardCopyOption.REPLACE_EXISTING);
                }
            }
            String java = new File(System.getProperty("java.home"), "bin/java").getPath();
            final Process process = new ProcessBuilder(java, "stubs/StubServer.java", String.valueOf(_port), copy.toString())
                    .redirectErrorStream(true).redirectOutput(new File("target/stub-server.log")).start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            for (int i = 0; !isListening(); i++) {
                if (i == 200 || !process.isAlive()) {
                    throw new IllegalStateException("The stand-in server did not start; see target/stub-server.log");
                }
                Thread.sleep(100);
            }
            _dataDirectory = copy.toFile();
        }
        SettingsService settings = MainApplication.getApplication().getApplicationGraph().get(SettingsService.class);
        settings.setString("Endpoints/DirectEntitlement", "http://localhost:" + _port + "/entitlement");
        settings.setString("Endpoints/Library", "http://localhost:" + _port + "/library");
        return _dataDirectory;
    }

    /**
     * Writes the stand-in's folio list, dated at least a second after its last date so that the
     * next update gets it anew, and returns the list it replaced.
     */
    public static String writeFolioList(String text) throws IOException {
        File list = new File(_dataDirectory, "folios.txt");
        String previous = new String(Files.readAllBytes(list.toPath()), StandardCharsets.UTF_8);
        long previousDate = list.lastModified();
        Files.write(list.toPath(), text.getBytes(StandardCharsets.UTF_8));
        list.setLastModified(Math.max(System.currentTimeMillis(), previousDate + 1000));
        return previous;
    }

    /**
     * Waits until the operation (which may have ended already, or be null) has been removed by its
     * owner, then runs what it posted to the UI thread.
     */
    public static void awaitRemoved(final Operation<?> operation) throws InterruptedException {
        final LibraryModel libraryModel = MainApplication.getApplication().getApplicationGraph().get(LibraryModel.class);
        await(() -> operation == null || libraryModel.getCurrentStateChangingOperation() != operation && !(operation instanceof BaseFolioDownload
                && ((BaseFolioDownload) operation).getFolio().getCurrentStateChangingOperation() == operation));
    }

    /**
     * Waits until the condition holds, running what background threads post to the UI thread
     * meanwhile, and lets them finish what they were telling.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i == 400) {
                throw new AssertionError("Timed out waiting");
            }
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(100);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean isListening() {
        try (Socket socket = new Socket("127.0.0.1", _port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
