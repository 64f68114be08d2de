package com.belvoria.util.log;

import android.app.Application;

import com.belvoria.util.log.bean.LogBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 日志管理：printAble 控制是否输出；状态为 STATE_FILE 时日志写入 initLogManager 给出的目录，
 * 按天一个文件，在单独的线程中顺序写入。
 */
public class LogManager {

    /** 只输出到 logcat */
    public static final int STATE_PRINT = 1;
    /** 同时写入文件 */
    public static final int STATE_FILE = 2;

    /** 是否输出日志 */
    public static boolean printAble = true;

    private static LogManager instance;

    private int state = STATE_PRINT;
    private String logDir;
    private ExecutorService writer;

    private LogManager() {
    }

    public static synchronized LogManager getInstance() {
        if (instance == null) {
            instance = new LogManager();
        }
        return instance;
    }

    /**
     * @param state 状态，2 时写文件
     * @param dir   日志目录
     */
    public synchronized LogManager initLogManager(int state, String dir) {
        this.state = state;
        this.logDir = dir;
        if (state == STATE_FILE && writer == null) {
            writer = Executors.newSingleThreadExecutor();
        }
        return this;
    }

    public int getState() {
        return state;
    }

    public String getLogDir() {
        return logDir;
    }

    /**
     * 写入一条日志（异步）
     */
    public void pushLog(final LogBean bean) {
        final String dir = logDir;
        ExecutorService executor = writer;
        if (bean == null || dir == null || executor == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                write(dir, bean.toString());
            }
        });
    }

    private static void write(String dir, String line) {
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            return;
        }
        String name = new SimpleDateFormat("yyyy_MM_dd", Locale.CHINA).format(new Date()) + "_log.txt";
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(folder, name), true);
            out.write((line + "\n").getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 删除日志目录中的文件
     */
    public void clearLog() {
        if (logDir == null) {
            return;
        }
        File[] files = new File(logDir).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
    }

    /**
     * 未捕获的异常先写入日志文件（STATE_FILE 时同步写），再交给原来的处理者
     */
    public LogManager openGlobalCrashHandler(Application application) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                try {
                    StringWriter stringWriter = new StringWriter();
                    PrintWriter printWriter = new PrintWriter(stringWriter);
                    ex.printStackTrace(printWriter);
                    printWriter.close();
                    if (state == STATE_FILE && logDir != null) {
                        write(logDir, new LogBean("CRASH", thread.getName() + "\n" + stringWriter,
                                Logs.LOG_TYPE_CRASH).toString());
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                if (previous != null) {
                    previous.uncaughtException(thread, ex);
                }
            }
        });
        return this;
    }
}
