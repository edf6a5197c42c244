/*
 * Holds an ordered list of tests and runs them one after another on a single background thread,
 * forwarding their log output and run state to a TestView. A sentinel test kept last in the list
 * signals the end of a run; addTest inserts before it, so the finish notification comes after
 * every queued test has run. Tests can share data through a string-keyed context map. stopTests
 * interrupts the current executor, reports an abort and replaces the executor so that a later run
 * can start.
 */
package com.norvidor.client.gui.ui.login.troubleshooting;

import com.norvidor.client.gui.ui.login.Login;
import com.norvidor.client.gui.ui.login.troubleshooting.tests.DummyTest;
import com.norvidor.client.gui.ui.login.troubleshooting.tests.SimpleLoggerCustomizer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TestModel implements TestListener {
    private static final Log log = LogFactory.getLog(TestModel.class);

    private final List<Test> tests = new ArrayList<>();
    private ExecutorService executorService;
    private TestView testView;
    /**
     * Shared by all tests through setContextObject and getContextObject; putting an existing key
     * replaces its earlier value.
     */
    private Map <String, Object> context = new HashMap<>();


    public TestModel() {
        initExecutor();
        //last entry in the list: signals the end of the test run
        tests.add(new Test("") {

            @Override
            public void execute() {
               notifyTestsFinished();
            }

            @Override
            public void run() {
                notifyTestsFinished();
            }

        });

    }

    @Override
    public void setContextObject(String key, Object value) {
        context.put(key, value);
    }

    @Override
    public Object getContextObject(String key) {
        return context.get(key);
    }


    public TestView getTestView() {
        return testView;
    }

    public void setTestView(TestView testView) {
        this.testView = testView;
    }

    private void initExecutor() {
        executorService = Executors.newSingleThreadExecutor();
    }

    public void addTest(Test test) {
        // Inserting at size minus one keeps the sentinel last: after two additions the list is
        // first, second, sentinel.
        tests.add(tests.size()-1, test);
        test.setTestListener(this);
    }



    public void runTests(boolean onCurrentThread) {
        notifyTestsStarted();

        for (Test test : tests) {
            if (onCurrentThread) {
                test.run();
            } else {
                // A single-thread executor runs tasks in submission order, so each test starts
                // only after the previous one has returned, and this loop returns at once.
                executorService.execute(test);
            }
        }
    }


    public void runTests() {
        runTests(false);
    }

    public void stopTests() {
        // shutdownNow interrupts the running test and discards queued ones, including the
        // sentinel, so testRunAborted is reported instead of testRunFinished. A new executor is
        // needed because a shut-down one rejects new tasks.
        executorService.shutdownNow();
        notifyTestsAborted();
        initExecutor();
    }

    private void notifyTestsStarted() {
        if (testView != null) {
            testView.testRunStarted();
        }
    }

    private void notifyTestsFinished() {
        if (testView != null) {
            testView.testRunFinished();
        }
    }

    private void notifyTestsAborted() {
        if (testView != null) {
            testView.testRunAborted();
        }
    }

    @Override
    public void log(Test source, String message) {
        // A message from a test gets that test's name in brackets, such as [DummyTest:Dummy1]
        // followed by the message; messages with a null source pass through unchanged.
        String msg = source != null? "[" + source.getName() + "] " + message : message;
        if (testView != null) {
            testView.print(msg);
        }
        log.info(msg);
    }

    public static void main(String[] args) {
        new SimpleLoggerCustomizer();
        TestView testView = new TestView() {

            @Override
            public void print(String message) {
                log.info(message);
            }

            @Override
            public void testRunStarted() {
                log.info("STARTED Connectivity Tests..");
            }

            @Override
            public void testRunFinished() {
                log.info("FINISHED Connectivity Tests..");
            }

            @Override
            public void testRunAborted() {
                log.info("ABORTED Connectivity Tests..");
            }

            @Override
            public Login getLogin() {
                return null;
            }
        };

        TestModel testModel = new TestModel();
        testModel.setTestView(testView);
        for (int i = 1; i <=5; i++) {
            DummyTest test = new DummyTest("Dummy" + i);
            testModel.addTest(test);
        }
        testModel.runTests();
        try {
            // The five dummy tests run in the background for 15 seconds, and are then stopped.
            Thread.sleep(15000);
        } catch (InterruptedException e) {
            log.error("", e);
        }
        testModel.stopTests();
    }

}
