/*
 * Runs one configured transaction in the background on a single-thread scheduled executor. It runs
 * either at a fixed delay, optionally only in listed hours of the day, or at the next date
 * computed from ScheduledTimeSlot children. afterInitCS picks the mode and resolves at most one
 * transaction, building one from handler children when none is configured. serviceStart schedules
 * runTask, and serviceStop shuts the executor down and commits any pending log. runTask shares one
 * STL across runs, commits it every bufferLogCount+1 runs, and passes that decision to the
 * transaction so the monitor callbacks know when to flush their buffered content.
 */
package com.lanbelor.susi.core.service.daemon;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.IteratorCOB;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.exception.SException;
import com.lanbelor.generalpurpose.stl.STLGenUtils;
import com.lanbelor.generalpurpose.utils.time.SchedulerCalculator;
import com.lanbelor.susi.core.service.ServiceRunningStatus;
import com.lanbelor.susi.core.service.SusiServiceImpl;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.SusiHandler;
import com.lanbelor.susi.core.service.transaction.SusiTransaction;
import com.lanbelor.susi.core.service.transaction.SusiTransactionDataImpl;
import com.lanbelor.susi.core.service.transaction.SusiTransactionImpl;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.translog.log.cfg.ScheduledTimeSlot;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLAction;
import com.lanbelor.translog.log.obj.STLContentString;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SusiDaemon extends SusiServiceImpl {

  private static final long serialVersionUID = 7178708769367849961L;

  private static final COBIteratorFilter filterScheduledTimeSlot = new COBIteratorFilter() {

    @Override
    public boolean matches(CodeObject c) {
      return c instanceof ScheduledTimeSlot;
    }
  };

  /**
   * One worker thread, so runs never overlap; it is recreated before scheduling when a previous
   * serviceStop has shut it down.
   */
  private transient ScheduledExecutorService scheduledExecutorService = Executors
    .newScheduledThreadPool( 1 );

  private SusiTransaction transaction;

  private int delay;
  private int initDelay;
  private int bufferLogCount;
  private TimeUnit timeUnit;
  /**
   * Reused by consecutive runs until commitLog sets it back to null, so several runs write into
   * one STL.
   */
  private transient STL log = null;
  private int runCntSinceLog = 0;
  private long lastStart = 0;
  private String[] runHours = null;
  private boolean runOnlyOncePerSlot = false;
  /**
   * Cleared by runTask when runOnlyOncePerSlot is on and runHours is set, and set again by a
   * scheduler tick in an hour that is not listed.
   */
  private boolean shouldRun = true;

  /**
   * Non-null only when ScheduledTimeSlot children exist; it selects slot mode in serviceStart and
   * rescheduling in runTask.
   */
  private transient SchedulerCalculator fixedScheduledTasksCalculator = null;
  private boolean runOnceAtStartup = false;

  @Override
  public void afterInitCS() throws CodeSystemException {
    if ( getAttributes().get( "type" ) == null )
      getAttributes().put( "type", "Daemon" );

    runOnceAtStartup = getAttrValBool("runOnceAtStartup", false);

    List<ScheduledTimeSlot> listScheduledSlots = new IteratorCOBImpl<ScheduledTimeSlot>(
      filterScheduledTimeSlot, getChilds()) {
    }.getList();
    // Without time slots the fixed-delay settings are read: delay is required, and timeUnit must
    // name a TimeUnit constant exactly, because TimeUnit.valueOf throws IllegalArgumentException
    // otherwise.
    if ( listScheduledSlots.size() == 0 ) {
      delay = getAttrValIntNotNull( "delay" );
      bufferLogCount = getAttrValInt( "bufferLogCount", 0 );
      initDelay = getAttrValInt( "initialDelay", 0 );
      runHours = getAttrValStrgList( "runHours", null ).toArray( new String[0] );
      timeUnit = TimeUnit.valueOf( getAttrVal( "timeUnit", "SECONDS" ) );
      runOnlyOncePerSlot = getAttrValBool( "runOnlyOncePerSlot", false );
    } else {
      fixedScheduledTasksCalculator = new SchedulerCalculator();
      for ( ScheduledTimeSlot task : listScheduledSlots ) {
        try {
          fixedScheduledTasksCalculator.add( task.createSchedulerSlot() );
        } catch ( Exception e ) {
          throw new CodeSystemException( e );
        }
      }
    }

    super.afterInitCS();

    IteratorCOB<SusiTransaction> itTrans = filter().transactionList();
    int transCount = itTrans.calculateCount();
    if ( transCount > 1 ) {
      throw new CodeSystemException(
          "You can only use one transaction for a daemon" );
    }

    IteratorCOB<SusiHandler> handleriT = filter().handlerList();
    // With no transaction but at least one handler, a transaction is built that owns all handler
    // children under the Execution stack, is initialized explicitly and added as a child; with
    // neither, transaction stays null and runTask only logs a notice.
    if ( ( transCount == 0 ) && ( handleriT.calculateCount() > 0 ) ) {
      transaction = new SusiTransactionImpl();
      ( (SusiTransactionImpl) transaction )
        .setAttributes( new HashMap<String, String>() );
      transaction.getAttributes().put( "handlerStack", "Execution" );
      transaction.getAttributes().put( "key", getKey() + "_Transaction" );
      for ( SusiHandler h : handleriT )
        ( (SusiTransactionImpl) transaction ).addChild( h );
      ( (SusiTransactionImpl) transaction ).afterInitCS();
      addChild( transaction );
    } else if ( transCount > 0 )
      transaction = itTrans.next();
  }

  @Override
  protected void serviceStart(final STL stl) throws Throwable {
    stl.debug( "start " + buildCfgHierarchyInfo() + ", with config :"
      + getAttributes() );
    if ( stl.shouldLog().traceContent() )
      stl.trace( new STLContentString( toString(), "Daemon Config" ) );

    // runOnceAtStartup runs the task on the caller's thread and sets up no fixed-delay schedule;
    // in slot mode runTask's finally block still chains the next slot if status is already
    // STARTED.
    if (runOnceAtStartup) {
      runTask();
    }else if ( fixedScheduledTasksCalculator == null )
      runContinuousExecuterService( stl );
    else
      runFixedTimeSlots( stl );
  }

  private void runContinuousExecuterService(STL stl) {
    stl.debug( "runContinuousExecuterService with scheduleWithFixedDelay :"
      + delay + "." + timeUnit );
    if ( scheduledExecutorService.isShutdown() )
      scheduledExecutorService = Executors.newScheduledThreadPool( 1 );
    // Each run starts delay units after the previous one ended. Example with runHours {"2","14"}
    // and runOnlyOncePerSlot on: the first tick in hour 2 runs and runTask clears shouldRun, and
    // later ticks in hour 2 skip. The first tick in hour 3 sets shouldRun again, and hour 14 runs
    // once more. Without runOnlyOncePerSlot every tick in a listed hour runs.
    scheduledExecutorService.scheduleWithFixedDelay( new Runnable() {
      public void run() {
        if ( runHours.length > 0 ) {
          int hourNow = Calendar.getInstance().get( Calendar.HOUR_OF_DAY );
          boolean hourMatch = false;
          // Entries are parsed on every tick; a non-numeric entry throws NumberFormatException,
          // and an exception escaping a periodic task stops its later executions.
          for ( String hour : runHours )
            if ( Integer.parseInt( hour ) == hourNow ) {
              hourMatch = true;
              if ( shouldRun ) {
                runTask();
                break;
              }
            }
          if ( !hourMatch )
            shouldRun = true;
        } else
          runTask();
      }
    }, initDelay, delay, timeUnit );
  }

  /**
   * Schedules a single run; runTask's finally block calls back here after each run while the
   * service is STARTED, chaining slot to slot. The stl passed in must be an STLGenUtils because of
   * the cast.
   */
  private void runFixedTimeSlots(STL stl) throws Exception {
    Date nextRunDate = fixedScheduledTasksCalculator
      .getNextDateToExecute( (STLGenUtils) stl );
    // A date already past gives a negative delay, which the executor treats as zero, so the run
    // starts at once.
    long millis = nextRunDate.getTime() - new Date().getTime();
    stl.debug( "runFixedTimeSlots - next run at date '" + nextRunDate + "' in '"
      + millis + "'.ms" );

    if ( scheduledExecutorService.isShutdown() )
      scheduledExecutorService = Executors.newScheduledThreadPool( 1 );
    scheduledExecutorService.schedule( new Runnable() {
      public void run() {
        runTask();
      }
    }, millis, TimeUnit.MILLISECONDS );
  }

  private void commitLog() {
    if ( log != null ) {
      log.trace( "committing log - run cnt since last log is :" + runCntSinceLog
        + ", bufferLogCount is :" + bufferLogCount );

      log.commitCatched();
    }
    log = null;
    runCntSinceLog = 0;
  }

  @Override
  protected void serviceStop(STL stl) throws Throwable {
    // shutdownNow interrupts a run in progress and drops pending ones; awaitTermination waits at
    // most 10 seconds and its result is ignored, so the log is committed even if a run is still
    // going.
    stl.debug( "initiate :" + getKey() + " daemon shutdownNow" );
    runCntSinceLog = Integer.MAX_VALUE;
    scheduledExecutorService.shutdownNow();
    stl.trace( "" + getKey()
      + " daemon shutdownNow done - calling awaitTermination with timeout 10 seconds" );
    scheduledExecutorService.awaitTermination( 10, TimeUnit.SECONDS );

    stl.trace( "" + getKey()
      + " daemon shutdown done - awaitTermination ended - commit log" );
    if ( bufferLogCount > 0 && log != null )
      log.getCreaDate().setValue( System.currentTimeMillis() );
    commitLog();
  }

  /**
   * A fresh STL is started only after the previous one was committed; otherwise this run appends
   * to the STL of earlier runs.
   */
  private void runTask() {
    try {
      lastStart = System.currentTimeMillis();
      if ( log == null ) {
        log = stlInstance( new STLAction(
          transaction != null ? transaction.getKey() : "Daemon_run" ) );
        log.addProp( "IgnoreUncommittedSTL", "TRUE" );
        log.addProp( "soapActionInitDone", "TRUE" );
      }
      try {
        if ( transaction != null ) {
          log.debug( "start to run transaction :"
            + transaction.buildCfgHierarchyInfo() );
          DaemonTransactionInstance trans = null;
          try {
            trans = new DaemonTransactionInstance( new SusiTransactionDataImpl() {
            }, transaction, log, this );
            // Example with bufferLogCount 3: counts 0, 1 and 2 give false; at count 3 the test 4 >
            // 3 is true, and the finally block raises the count to 4, which exceeds 3 and commits.
            // One STL thus covers four runs, and the callbacks flush on the fourth. With
            // bufferLogCount 0 every run commits.
            trans.setCommitContents( runCntSinceLog + 1 > bufferLogCount );
            // Cleared before execution, so a failing transaction still uses up the run for this
            // hour.
            if ( runOnlyOncePerSlot && runHours.length > 0 )
              shouldRun = false;
          } catch ( Exception e ) {
            log.error( "unable to create daemon transaction data", e );
            // This return still passes through the outer finally, so counting, rescheduling and
            // committing still happen.
            return;
          }

          try {
            trans.data().storeCachedObject( "firstRun", true );
            trans.execute();
          } catch ( SException e ) {
            // Only SException is logged here; other exceptions pass the finally block and reach
            // the outer catch.
            e.log( log );
          }

        } else
          log.notice( "no transaction found for Daemon :" + getKey() );
      } finally {
        if ( bufferLogCount > 0 )
          log.getCreaDate().setValue( lastStart );

        runCntSinceLog++;

        if ( fixedScheduledTasksCalculator != null )
          try {
            // Once the service is no longer STARTED, no further slot is scheduled.
            if ( status() == ServiceRunningStatus.STARTED )
              runFixedTimeSlots( log );
            else
              log.debug( "status is :" + status()
                + ", do not run runFixedTimeSlot again" );
          } catch ( Throwable e ) {
            log.error( "unable to run runFixedTimeSlots", e );
          }

        if ( runCntSinceLog > bufferLogCount ) {
          commitLog();
        }
      }

    } catch ( Throwable e ) {
      e.printStackTrace();
      log.error( "unable to run task", e );
    }
  }

  @Override
  public HandlerTerminationCondition handleExceptions(
      SusiTransactionInstance trans, boolean partialErrors) throws SException {
    // Returns ERROR_HANDLING_DONE whatever the arguments, without any handling of its own.
    return HandlerTerminationCondition.ERROR_HANDLING_DONE;
  }

  public int getDelay() {
    return delay;
  }

  public int getInitDelay() {
    return initDelay;
  }

  public TimeUnit getTimeUnit() {
    return timeUnit;
  }
}
