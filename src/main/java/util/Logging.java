package util;

import app.App;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * Writes what the program prints to DiskFerret.log.0 in the settings directory (older runs move
 * up to .1 and .2), while the console still shows it.
 */
public class Logging {
  private static final Logger logger_ = Logger.getLogger("DiskFerret");

  public Logging() throws IOException {
    // %g is the generation: a 1 MiB limit and 3 files give .0 to .2, the newest in .0.
    FileHandler handler = new FileHandler(new File(App.getSettingsDirectory(), "DiskFerret.log.%g").getPath(), 1024 * 1024, 3);
    handler.setFormatter(new SimpleFormatter());
    // Keeps records from the root logger's console handler, which would print each line a second
    // time.
    logger_.setUseParentHandlers(false);
    logger_.addHandler(handler);
    // The console streams are read before being replaced; autoflush pushes each println through.
    System.setOut(new PrintStream(new LogStream(System.out, Level.INFO), true));
    System.setErr(new PrintStream(new LogStream(System.err, Level.WARNING), true));
  }

  /**
   * Copies each byte to the console and each finished line to the log.
   */
  private static class LogStream extends OutputStream {
    private final PrintStream console_;
    private final Level level_;
    private final ByteArrayOutputStream line_ = new ByteArrayOutputStream();

    LogStream(PrintStream console, Level level) {
      console_ = console;
      level_ = level;
    }

    @Override
    public synchronized void write(int b) {
      console_.write(b);
      // A line is logged only on '\n'; text without one stays buffered.
      if (b == '\n') {
        logger_.log(level_, line_.toString());
        line_.reset();
      } else if (b != '\r') {
        line_.write(b);
      }
    }

    @Override
    public void flush() {
      // Flushes only the console; the log is written line by line.
      console_.flush();
    }
  }
}
