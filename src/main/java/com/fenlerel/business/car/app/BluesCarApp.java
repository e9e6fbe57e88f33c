/*
 * Starts the car service through AppLauncher and ties its lifetime to a file named "proc" in the
 * working directory. main launches the application, writes the file and then blocks on a
 * synchronous queue. A single-thread scheduler checks every 2 seconds whether the file still
 * exists; once it is gone, it hands TRUE to main, which stops the application and exits with 0.
 * doStart brings up the global service, then the driver socket service, then the REST server;
 * doStop shuts the two servers down before stopping the global service. dropProc deletes the file
 * to trigger this path.
 */
package com.fenlerel.business.car.app;

import com.fenlerel.business.car.guice.CarServiceModule;
import com.fenlerel.business.car.guice.MalanServiceModule;
import com.fenlerel.business.car.resteasy.RestfulServer;
import com.fenlerel.business.car.service.driver.DriverSocketService;
import com.fenlerel.business.car.service.global.IGlobalService;
import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.name.Named;
import com.my.mycommon.application.AppLauncher;
import com.my.mycommon.application.ApplicationSupport;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BluesCarApp extends ApplicationSupport {
    private final static Logger logger = LoggerFactory.getLogger(BluesCarApp.class);
    public static BluesCarApp theApp = null;
    /**
     * Comma-separated configuration files handed to the launcher as the --app_conf argument.
     */
    private static final String ALL_SERVICE_RPC_CONFS = "global.conf.xml,"+"redis/redis.conf.xml";
    /**
     * main passes these arguments to AppLauncher and ignores its own command-line arguments.
     */
    private static final String[] DEFAULT_ARGS = new String[]{"--app_class=" + BluesCarApp.class.getName(),
            "--app_conf=" + ALL_SERVICE_RPC_CONFS};
    private RestfulServer _restfulProcess;
    /**
     * The stop signal is a direct handoff: offer succeeds only while main is already waiting in
     * take, and otherwise returns false without queueing the value.
     */
    private final SynchronousQueue<Boolean> _stopQ = new SynchronousQueue<Boolean>();
    @Inject
    DriverSocketService _driverSocketService;

    /**
     * Injected global configuration; doStart reads its "ip" and "port" entries.
     */
    @Inject
    @Named("APP.GLOBAL.CONF")
    ImmutableMap<String, String> conf;

    public BluesCarApp() {
        addModule(new MalanServiceModule());
        addModule(new CarServiceModule());
    }


    /**
     * Writing "1" creates or overwrites the file; if the write fails, the process exits with -1.
     * The first check runs 2 seconds later, and each later check runs 2 seconds after the previous
     * one ends.
     */
    private void writeOutAndMonitorProcFile() {
        File D_user = SystemUtils.getUserDir();
        final File F_proc = new File(D_user, "proc");
        try {
            logger.info("写出并监控文件 " + F_proc.getAbsolutePath());
            FileUtils.writeStringToFile(F_proc, "1");
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            System.exit(-1);
        }

        final ScheduledExecutorService es = Executors.newScheduledThreadPool(1);
        es.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                if (!F_proc.exists()) {
                    logger.info("文件 " + F_proc.getAbsolutePath() + " 被删除，准备停服");
                    // Uses the static theApp, so main must assign it before calling this method.
                    theApp._stopQ.offer(Boolean.TRUE);
                    // Shutting the scheduler down stops further checks, so the stop signal is
                    // offered only once.
                    es.shutdown();
                }
            }
        }, 2, 2, TimeUnit.SECONDS);

    }

    /**
     * Deleting the file lets the monitor notice within about 2 seconds. If deletion fails, the
     * stop is signalled directly; if there is no such file, only an error is logged.
     */
    public void dropProc() {
        File D_user = SystemUtils.getUserDir();
        File F_proc = new File(D_user, "proc");
        if (F_proc.isFile() && F_proc.exists()) {
            if (!F_proc.delete()) {
                logger.error("proc 文件删除失败, 无法正常停服");
                _stopQ.offer(Boolean.TRUE);
            }
        } else {
            logger.error("proc 不是文件或该文件不存在");
        }
    }

    @Override
    protected void doStart() {
        // The global service is initialised before the socket and REST servers start. Any
        // exception ends the process with status -1, as a proc file that cannot be written does.
        Injector injector = _launcher.getInjector();

        // Both values may be null when the key is missing.
        String port = conf.get("port");
        String ip = conf.get("ip");
        try {
            IGlobalService globalService = injector.getInstance(IGlobalService.class);
            globalService.init();
            _driverSocketService.startAsync().awaitRunning();
            // A missing or non-numeric port makes parseInt throw NumberFormatException, which ends
            // the process below.
            _restfulProcess = new RestfulServer(ip, Integer.parseInt(port),injector);
            _restfulProcess.startAsync().awaitRunning();
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            System.exit(-1);
        }
        // The parent start runs only after both servers report running.
        super.doStart();
    }

    @Override
    protected void doStop() {

        Injector injector = _launcher.getInjector();
        // Each server is stopped and waited for before the next step.
        _driverSocketService.stopAsync().awaitTerminated();
        try {
            // A failure to stop the REST server is swallowed so shutdown continues.
            _restfulProcess.stopAsync().awaitTerminated();
        }catch (Exception e){

        }
        // The global service is stopped last, once neither server is using it.
        IGlobalService globalService = injector.getInstance(IGlobalService.class);
        globalService.stop();
        super.doStop();
    }

    /**
     * Set in main before run; doStart and doStop read the injector through it.
     */
    static AppLauncher _launcher = null;

    public static void main(String[] args) throws Exception {
        _launcher = new AppLauncher(DEFAULT_ARGS);
        _launcher.run();
        // The monitor's callback reads theApp, so this assignment comes before
        // writeOutAndMonitorProcFile.
        theApp = (BluesCarApp) _launcher.getApplication();
        System.gc();

        theApp.writeOutAndMonitorProcFile();
        try {
            // Blocks until the monitor or dropProc offers TRUE, then stops the application, waits
            // until it has stopped (or failed to), and exits with 0.
            while (Boolean.TRUE.equals(theApp._stopQ.take())) {
                logger.info("执行停服过程");
                try {
                    _launcher.getApplication().stopAsync().awaitTerminated();
                } finally {
                    System.exit(0);
                }
            }
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        }

        // Reached only if take is interrupted or returns something other than TRUE; the thread
        // then polls once a second until the application stops running.
        try {
            while (_launcher.getApplication().isRunning()) {
                Thread.sleep(1000);
            }
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        }
    }
}
