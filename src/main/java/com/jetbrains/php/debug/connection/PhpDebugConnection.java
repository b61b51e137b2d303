/*
 * Runs one debugger connection on two threads. The thread that calls connect becomes the writer:
 * it takes queued outgoing messages and writes them. A pooled reader thread reads incoming
 * messages until the debug session ends. Each outgoing request gets a fresh numeric id, and a
 * reply with that id goes to the response handler registered for it; other input goes to the
 * handlers registered for its exact class. Requests that carry a timeout action get a deadline,
 * and a pooled alarm runs the actions of requests still unanswered after it. One lock guards the
 * handler maps, the stop flags and the status, and status changes are broadcast to listeners.
 */
package com.jetbrains.php.debug.connection;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.MultiValuesMap;
import com.intellij.openapi.util.Ref;
import com.intellij.util.Alarm;
import com.intellij.util.EventDispatcher;
import com.jetbrains.php.debug.PhpDebugConnectionInfo;
import com.jetbrains.php.debug.PhpDebugSessionLogger;
import com.jetbrains.php.debug.common.PhpDebugProcess;

import gnu.trove.TIntObjectHashMap;
import gnu.trove.TIntObjectProcedure;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The constructor calls createInputReader and createOutputWriter, so subclass overrides run before
 * the subclass's own fields and constructor body are initialised.
 */
public abstract class PhpDebugConnection<I extends InputMessage, O extends OutputMessage> implements PhpDebugConnectionInfo, Disposable {
  protected static final Logger LOG = Logger.getInstance(PhpDebugConnection.class);

  /**
   * Guards the stopped and disposed flags, the status and both handler maps; handler callbacks and
   * timeout actions are invoked only after it is released.
   */
  protected final Object myLock = new Object();
  private boolean myStoppedReading = false;
  private boolean myStoppedWriting = false;
  private boolean myDisposed = false;
  /**
   * Pending deadlines keyed by request id; an entry is removed when any response with that id
   * arrives or when its deadline passes and its action runs.
   */
  protected final TIntObjectHashMap<TimeoutHandler> myTimeoutHandlers = new TIntObjectHashMap<>();
  /**
   * The alarm is parented to this connection, so it is disposed together with it.
   */
  protected final Alarm myTimeoutAlarm;

  /**
   * Incremented before use, so the first request id handed out is 1.
   */
  private final AtomicInteger myRequestId = new AtomicInteger(0);

  protected Thread myReadThread;
  protected Thread myWriteThread;

  private final TIntObjectHashMap<ResponseHandler<?, ?>> myResponseHandlers = new TIntObjectHashMap<>();
  protected final MultiValuesMap<Class<? extends Message>, InputHandler<? extends Message>> myNotificationHandlers = new MultiValuesMap<>();
  protected LinkedBlockingQueue<O> myRequests;

  protected InputReader<I> myInputReader;
  protected OutputWriter<O> myOutputWriter;

  /**
   * Volatile because initializeConnection reads and sets it without the lock.
   */
  private volatile boolean myInitialized = false;

  protected final EventDispatcher<ConnectionListener> myDispatcher = EventDispatcher.create(ConnectionListener.class);
  private ConnectionStatus myStatus = ConnectionStatus.NOT_CONNECTED;

  public PhpDebugConnection(@NotNull InputStream inputStream, @NotNull OutputStream outputStream) {
    myTimeoutAlarm = new Alarm(Alarm.ThreadToUse.POOLED_THREAD, this);
    myRequests = new LinkedBlockingQueue<>();
    init(inputStream, outputStream);
  }

  public void addListener(@NotNull ConnectionListener listener) {
    myDispatcher.addListener(listener);
  }

  public void removeListener(@NotNull ConnectionListener listener) {
    myDispatcher.removeListener(listener);
  }

  public void setStatus(final ConnectionStatus status) {
    synchronized (myLock) {
      myStatus = status;
    }

    myDispatcher.getMulticaster().statusChanged(this, status);
  }

  public ConnectionStatus getStatus() {
    synchronized (myLock) {
      return myStatus;
    }
  }

  /**
   * Re-broadcasts the current status so that a listener added after connect learns the state it
   * missed; listeners run while the lock is held here.
   */
  public void updateStatus() {
    synchronized (myLock) {
      setStatus(getStatus());
    }
  }

  /**
   * The flag check under the lock means repeated dispose calls stop the threads only once.
   */
  public void dispose() {
    synchronized (myLock) {
      if (myDisposed) return;
      myDisposed = true;
    }
    stop();
  }

  private void init(@NotNull InputStream inputStream, @NotNull OutputStream outputStream) {
    myInputReader = createInputReader(inputStream);
    myOutputWriter = createOutputWriter(outputStream);
  }

  public abstract void init() throws IOException;

  /**
   * Entries whose deadline is strictly earlier than now are removed and collected under the lock,
   * and their actions run outside it; the reschedule at the end arms the alarm for any deadlines
   * still pending.
   */
  public void checkTimeout() {
    synchronized (myLock) {
      if (myDisposed) return;
    }
    logEvent("Checking timeout");
    final List<TimeoutHandler> timedOut = new ArrayList<>();
    synchronized (myLock) {
      final long time = System.currentTimeMillis();
      myTimeoutHandlers.retainEntries(new TIntObjectProcedure<TimeoutHandler>() {
        public boolean execute(int requestId, TimeoutHandler timeoutHandler) {
          // A handler registered at time 1000 with a 500 ms timeout has deadline 1500 and fires on
          // the first check made after 1500.
          if (time > timeoutHandler.myLastTime) {
            timedOut.add(timeoutHandler);
            return false;
          }
          return true;
        }
      });
    }
    for (TimeoutHandler handler : timedOut) {
      logEvent("performing timeout action: " + handler.myAction);
      handler.myAction.run();
    }
    scheduleTimeoutCheck();
  }

  protected void scheduleTimeoutCheck() {
    synchronized (myLock) {
      if (myDisposed) return;
    }
    // Seeded with Long.MAX_VALUE so the min over all deadlines yields the earliest one.
    final Ref<Long> nextTime = Ref.create(Long.MAX_VALUE);
    synchronized (myLock) {
      // With no deadlines pending, no alarm is armed and checking stops until the next
      // registration.
      if (myTimeoutHandlers.isEmpty()) return;
      myTimeoutHandlers.forEachValue(value -> {
        nextTime.set(Math.min(nextTime.get(), value.myLastTime));
        return true;
      });
    }
    // The extra 100 ms puts the check just past the earliest deadline, because checkTimeout fires
    // only deadlines that are strictly in the past; a deadline 400 ms away gives a 500 ms delay.
    int delay = (int)(nextTime.get() - System.currentTimeMillis() + 100);
    logEvent("schedule timeout check in " + delay + "ms");
    // Only one alarm request is kept: earlier ones are cancelled so the nearest deadline decides.
    // A delay of 10 or less means the earliest deadline passed at least 90 ms ago, so the check
    // runs at once on this thread.
    if (delay > 10) {
      myTimeoutAlarm.cancelAllRequests();
      myTimeoutAlarm.addRequest(() -> checkTimeout(), delay);
    }
    else {
      checkTimeout();
    }
  }

  public int getNextRequestId() {
    return myRequestId.incrementAndGet();
  }

  /**
   * Registering the same id again replaces its earlier deadline.
   */
  public void registerTimeoutHandler(int requestId, int timeout, Runnable onTimeout) {
    synchronized (myLock) {
      myTimeoutHandlers.put(requestId, new TimeoutHandler(onTimeout, System.currentTimeMillis() + timeout));
    }
    scheduleTimeoutCheck();
  }

  /**
   * myWriteThread is set before the reader starts because the reader's finally block interrupts
   * it; processCommands then blocks this thread until writing ends.
   */
  private void start() {
    myWriteThread = Thread.currentThread();
    startReading();
    processCommands();
  }

  public void stop() {
    stopReading();
    stopWriting();
  }

  /**
   * The flag makes the interrupt happen at most once; a null thread means that side never started.
   */
  private void stopWriting() {
    synchronized (myLock) {
      if (myStoppedWriting) return;
      myStoppedWriting = true;
    }
    if (myWriteThread != null) myWriteThread.interrupt();
  }

  private void stopReading() {
    synchronized (myLock) {
      if (myStoppedReading) return;
      myStoppedReading = true;
    }
    if (myReadThread != null) myReadThread.interrupt();
  }

  public <R extends Response> void registerResponseHandler(final Request<R> request, @NotNull final ResponseHandler<R, ?> handler) {
    synchronized (myLock) {
      myResponseHandlers.put(request.getRequestId(), handler);
    }
  }

  public <T extends Message> void registerClassHandler(@NotNull Class<T> aClass, @NotNull InputHandler<T> handler) {
    synchronized (myLock) {
      myNotificationHandlers.put(aClass, handler);
    }
  }

  /**
   * Any response clears its id's timeout deadline, even when no handler is registered. Returning
   * false lets the reader pass the message on to class handlers. A ClassCastException thrown by a
   * success handler goes to the subclass hook, but error handlers get no such catch.
   */
  @SuppressWarnings({"unchecked"})
  protected boolean handleResponse(@NotNull Response response) {
    final int requestId = response.getRequestId();

    ResponseHandler responseHandler;
    synchronized (myLock) {
      myTimeoutHandlers.remove(requestId);
      responseHandler = myResponseHandlers.get(requestId);
    }
    if (responseHandler == null) return false;
    if (response.isSuccessResponse()) {
      try {
        responseHandler.onSuccessResponse(response);
      }
      catch (ClassCastException e) {
        handleClassCastException(e);
      }
    }
    else {
      responseHandler.onErrorResponse(response);
    }
    return true;
  }

  protected abstract void handleClassCastException(@NotNull ClassCastException e);

  public <R extends Response, ER extends Response> void send(@NotNull final Request<R> request,
                                                             @Nullable final ResponseHandler<R, ER> responseHandler) {
    // The handler is registered before the request is queued, so a reply that arrives quickly
    // still finds it.
    request.setRequestId(getNextRequestId());
    if (responseHandler != null) {
      registerResponseHandler(request, responseHandler);
    }
    try {
      // The queue is unbounded, so put blocks only if the thread is interrupted.
      myRequests.put((O)request);
    }
    catch (InterruptedException e) {
    }
  }

  protected void handleInput(@NotNull I notification) {
    final Collection<InputHandler<? extends Message>> notificationHandlers;
    synchronized (myLock) {
      // The lookup uses the message's exact runtime class, so a handler registered for a
      // superclass is not called for its subclasses.
      notificationHandlers = myNotificationHandlers.get(notification.getClass());
    }
    if (notificationHandlers != null) {
      for (InputHandler notificationHandler : notificationHandlers) {
        notificationHandler.onResponse(notification);
      }
    }
  }

  public void send(@NotNull O notification) {
    try {
      myRequests.put(notification);
    }
    catch (InterruptedException e) {
      LOG.debug("cannot send request", e);
    }
  }

  public abstract void startDetach();

  protected abstract boolean isDebugSessionActive();

  /**
   * The loop ends when isDebugSessionActive returns false or the reader throws IOException. In
   * both cases the writer thread is interrupted so that connect can return, and the reading side
   * is marked stopped.
   */
  protected void startReading() {
    ApplicationManager.getApplication().executeOnPooledThread(() -> {
      myReadThread = Thread.currentThread();
      try {
        while (isDebugSessionActive()) {
          final I message = myInputReader.read();
          logMessage(message, "<-");
          // A Response that matched a registered handler is consumed there; every other message,
          // including responses with no handler, goes to the class handlers.
          if (!(message instanceof Response && handleResponse((Response)message))) {
            handleInput(message);
          }
        }
      }
      catch (IOException e) {
        logEvent(e.getMessage());
      }
      finally {
        myWriteThread.interrupt();
        logEvent("stop reading");
        synchronized (myLock) {
          myStoppedReading = true;
        }
      }
    });
  }

  /**
   * Runs until interrupted or until a write fails. Timeouts are registered just before writing, so
   * a request's deadline counts from when it leaves the queue, not from when it was sent.
   */
  protected void processCommands() {
    try {
      //noinspection InfiniteLoopStatement
      while (true) {
        final O request = myRequests.take();
        if (request instanceof Request) {
          final Runnable onTimeout = ((Request)request).getOnTimeout();
          if (onTimeout != null) {
            registerTimeoutHandler(((Request)request).getRequestId(), ((Request)request).getTimeout(), onTimeout);
          }
        }
        myOutputWriter.write(request);
        logMessage(request, "->");
      }
    }
    catch (InterruptedException | IOException e) {
    }
    finally {
      logEvent("stop writing");
    }
  }

  public final void log(final String text) {
    StringBuilder builder = new StringBuilder();

    // The hash-code prefix tells apart the log lines of connections running at the same time.
    builder.append(hashCode());
    builder.append("#");
    builder.append(text);

    if (LOG.isDebugEnabled()) {
      LOG.debug(builder.toString());
    }
  }

  protected final void logMessage(Object message, String direction) {
    if (LOG.isTraceEnabled()) {
      final StringBuilder builder = new StringBuilder();
      builder.append(direction);
      final String fullClassName = message.getClass().getName();
      // Keeps only the text after the last dot, so a.b.Foo is logged as Foo.
      builder.append(fullClassName.substring(fullClassName.lastIndexOf(".") + 1));
      builder.append(" '").append(message.toString()).append("'");
      LOG.trace(hashCode() + "#" + builder.toString());
    }
  }

  public final void logEvent(final String text) {
    log("---" + text);
  }

  /**
   * Blocks the calling thread for the whole session: CONNECTED is broadcast, messages flow until
   * the writer loop ends, then DISCONNECTED is broadcast.
   */
  public void connect() {
    setStatus(ConnectionStatus.CONNECTED);
    log("----connection started");
    start();
    log("----connection stopped");
    setStatus(ConnectionStatus.DISCONNECTED);
  }

  @NotNull
  protected abstract InputReader<I> createInputReader(final InputStream inputStream);

  @NotNull
  protected abstract OutputWriter<O> createOutputWriter(final OutputStream outputStream);

  @NotNull
  public abstract String getSessionId();

  @NotNull
  public abstract String getFilePath();

  public abstract void evalBoolean(@NotNull String id,
                                   @NotNull String expr,
                                   @NotNull PhpDebugProcess.BooleanEvaluateCallback callback);

  public abstract void evalString(@NotNull String id,
                                  @NotNull String expr,
                                  @NotNull PhpDebugProcess.StringEvaluateCallback callback);

  public final void initializeConnection(@NotNull PhpDebugProcess.InitializeCallback callback,
                                         boolean isExternalConnection,
                                         boolean isZeroConfigConnection) {
    // Only the first call initializes; any later call just reports initialized(false) to its
    // callback.
    if (myInitialized) {
      callback.initialized(false);
    }
    else {
      myInitialized = true;
      //actual client-server communication started
      PhpDebugSessionLogger.getInstance().logSessionStarted(this, isExternalConnection, isZeroConfigConnection);
      initialize(callback, isExternalConnection);
    }
  }

  protected abstract void initialize(@NotNull PhpDebugProcess.InitializeCallback callback, boolean isExternalConnection);

  /**
   * myLastTime is an absolute wall-clock deadline in milliseconds, compared against
   * System.currentTimeMillis.
   */
  protected static class TimeoutHandler {
    private final Runnable myAction;
    private final long myLastTime;

    public TimeoutHandler(final Runnable runnable, final long lastTime) {
      myAction = runnable;
      myLastTime = lastTime;
    }
  }
}
