/*
 * Implements LogWriter by turning each call into a LogEvent appended to a queue the caller
 * supplies, so other code can drain and write the events later. Every public method passes its
 * level, message or pattern, arguments and throwable through logEntry to enqueue. enqueue stamps
 * each event with the time, thread name, source and name. Nothing here formats a message or drops
 * one by level.
 */
package logging;

import java.util.Queue;

import log.LogMarker;
import log.LogWriter;
import source.LoggerSource;

public class QueueLogger implements LogWriter {
    
	LoggerSource source;
	
	/**
	 * Copied from source.getName() once in the constructor, so getName keeps returning that value.
	 */
	String name;
	
	/**
	 * Shared with whatever consumes the events; thread safety and any capacity limit come from the
	 * Queue implementation the caller chooses.
	 */
	Queue<LogEvent> queue;
	
	/**
	 * source must be non-null, since its name is read here.
	 */
	public QueueLogger(LoggerSource source, Queue<LogEvent> queue) {
		this.source = source;
		this.name = source.getName();
		this.queue = queue;
	}
	
    private void logEntry(LogLevel level, String message, Object[] parameters, Throwable throwable) {
    	enqueue(level, null, message, parameters, throwable);
    }

    /**
     * Time and thread name are captured on the calling thread at call time, so an event drained
     * later still shows where and when it was logged. marker is null on every path shown here.
     */
    private void enqueue(LogLevel level, LogMarker marker, String message, Object params[], Throwable throwable) {
    	LogEvent e = new LogEvent();
    	e.setTimeMillis(System.currentTimeMillis());
    	e.setLevel(level);
    	e.setSource(source);
    	e.setName(name);
    	e.setMarker(marker);
    	e.setMessage(message);
    	e.setArguments(params);
    	e.setThrowable(throwable);
    	e.setThreadName(Thread.currentThread().getName());
    	// Queue.add throws IllegalStateException when a capacity-limited queue is full, and that
    	// exception reaches the code that logged.
    	queue.add(e);
    }
	
	@Override
	public void trace(String msg) {
		logEntry(LogLevel.TRACE, msg, null, null);
	}

	/**
	 * Stores the text as a TRACE message, exactly as trace(String) does.
	 */
	@Override
	public void traceText(String msg) {
		logEntry(LogLevel.TRACE, msg, null, null);		
	}

	@Override
	public void info(String msg) {
		logEntry(LogLevel.INFO, msg, null, null);		
	}

	@Override
	public void warn(String msg) {
		logEntry(LogLevel.WARN, msg, null, null);		
	}

	@Override
	public void error(String msg) {
		logEntry(LogLevel.ERROR, msg, null, null);		
	}

	@Override
	public void error(String msg, Throwable e) {
		logEntry(LogLevel.ERROR, msg, null, e);		
	}

	/**
	 * The two-argument overloads wrap their arguments in a new two-element array, so the event
	 * holds {arg1, arg2} in order.
	 */
	@Override
	public void trace(String pattern, Object arg1, Object arg2) {
		logEntry(LogLevel.TRACE, pattern, new Object[] {arg1, arg2}, null);		
	}

	@Override
	public void trace(String msg, Throwable e) {
		logEntry(LogLevel.TRACE, msg, null, e);		
	}

	@Override
	public void debug(String pattern, Object arg1, Object arg2) {
		logEntry(LogLevel.DEBUG, pattern, new Object[] {arg1, arg2}, null);		
	}

	@Override
	public void debug(String msg, Throwable e) {
		logEntry(LogLevel.DEBUG, msg, null, e);		
	}

	@Override
	public void info(String pattern, Object arg1, Object arg2) {
		logEntry(LogLevel.INFO, pattern, new Object[] {arg1, arg2}, null);		
	}

	@Override
	public void info(String msg, Throwable e) {
		logEntry(LogLevel.INFO, msg, null, e);		
	}

	@Override
	public void warn(String pattern, Object arg1, Object arg2) {
		logEntry(LogLevel.WARN, pattern, new Object[] {arg1, arg2}, null);		
	}

	@Override
	public void warn(String msg, Throwable e) {
		logEntry(LogLevel.WARN, msg, null, e);		
	}

	@Override
	public void error(String pattern, Object arg1, Object arg2) {
		logEntry(LogLevel.ERROR, pattern, new Object[] {arg1, arg2}, null);		
	}

	/**
	 * The varargs overloads store the caller's array as is rather than copying it.
	 */
	@Override
	public void debug(String pattern, Object... parameters) {
		logEntry(LogLevel.DEBUG, pattern, parameters, null);		
	}

	@Override
	public void info(String pattern, Object... parameters) {
		logEntry(LogLevel.INFO, pattern, parameters, null);		
	}

	@Override
	public void warn(String pattern, Object... parameters) {
		logEntry(LogLevel.WARN, pattern, parameters, null);		
	}

	@Override
	public void error(String pattern, Object... parameters) {
		logEntry(LogLevel.ERROR, pattern, parameters, null);		
	}

	/**
	 * The single-argument overloads wrap the value in a one-element array.
	 */
	@Override
	public void trace(String pattern, Object parameter) {
		logEntry(LogLevel.TRACE, pattern, new Object[] {parameter}, null);
	}

	@Override
	public void debug(String pattern, Object parameter) {
		logEntry(LogLevel.DEBUG, pattern, new Object[] {parameter}, null);
	}

	@Override
	public void info(String pattern, Object parameter) {
		logEntry(LogLevel.INFO, pattern, new Object[] {parameter}, null);
	}

	@Override
	public void warn(String pattern, Object parameter) {
		logEntry(LogLevel.WARN, pattern, new Object[] {parameter}, null);
	}

	@Override
	public void error(String pattern, Object parameter) {
		logEntry(LogLevel.ERROR, pattern, new Object[] {parameter}, null);
	}

	/**
	 * These checks return true unconditionally, so callers that guard on them always build the
	 * message.
	 */
	@Override
	public boolean isTraceEnabled() {
		return true;
	}

	@Override
	public boolean isDebugEnabled() {
		return true;
	}

	@Override
	public boolean isInfoEnabled() {
		return true;
	}

	@Override
	public String getName() {
		return name;
	}

}
