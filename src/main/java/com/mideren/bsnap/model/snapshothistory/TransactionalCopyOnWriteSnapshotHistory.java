/*
 * Runs every call on a snapshot history inside the transaction that the call's annotation asks
 * for, through a dynamic proxy of SnapshotHistoryInterface. The proxy's handler reads
 * WriteOperation or ReadOperation on the called interface method. It then runs the call on the one
 * shared history inside inReadWriteTransaction or inReadOnlyTransaction, and calls with neither
 * annotation go straight through. A per-call holder carries the result out of the Runnable, and
 * exceptions from the history reach the caller unwrapped.
 */
package com.mideren.bsnap.model.snapshothistory;

import com.mideren.bsnap.model.SnapshotCore;
import com.mideren.util.ReadOperation;
import com.mideren.util.WriteOperation;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class TransactionalCopyOnWriteSnapshotHistory<T extends SnapshotCore>
{
	/**
	 * The single history that every proxied call reaches; code in this package that calls it
	 * directly gets no transaction wrapping.
	 */
	final CopyOnWriteSnapshotHistory<T> _snapshotHistory = new CopyOnWriteSnapshotHistory<>();
	final SnapshotHistoryInterface<T> _proxyInstance;
	
	public TransactionalCopyOnWriteSnapshotHistory()
	{
		// The proxy is built once and handed out by getSnapshotHistoryInterface, so all callers
		// share one handler and one history.
		@SuppressWarnings("unchecked")
		final SnapshotHistoryInterface<T> proxyInstance =
			(SnapshotHistoryInterface<T>) Proxy.newProxyInstance(TransactionalCopyOnWriteSnapshotHistory.class.getClassLoader(), new Class[] {SnapshotHistoryInterface.class}, new TransactionalInvocationHandler());
		_proxyInstance = proxyInstance;
	}
	
	public SnapshotHistoryInterface<T> getSnapshotHistoryInterface()
	{
		return _proxyInstance;
	}
	
	final class TransactionalInvocationHandler implements InvocationHandler
	{
		@Override
		public Object invoke(final Object proxy, final Method method, final Object[] args) throws Throwable
		{	
			// The Runnable cannot assign a local variable, so each call's result is passed out
			// through a holder of its own.
			final ResultHolder holder = new ResultHolder();
			// The annotation is read from the interface method the proxy received, so it must sit
			// on SnapshotHistoryInterface's declaration; write is tested first, so a method
			// carrying both runs read-write.
			if (method.getAnnotation(WriteOperation.class) != null)
			{
				_snapshotHistory.inReadWriteTransaction(new Runnable()				{
					@Override
					public void run()
					{
						try
						{
							holder.result = method.invoke(_snapshotHistory, args);
						} catch (IllegalAccessException e)
						{
							e.printStackTrace();
						} catch (IllegalArgumentException e)
						{
							e.printStackTrace();
						} catch (InvocationTargetException e)
						{
							// What the history throws goes on to the caller, through the transaction.
							throwCause(e);
						}
					}
				});
			} else if (method.getAnnotation(ReadOperation.class) != null)
			{
				_snapshotHistory.inReadOnlyTransaction(new Runnable()				{
					@Override
					public void run()
					{
						try
						{
							holder.result = method.invoke(_snapshotHistory, args);
						} catch (IllegalAccessException e)
						{
							e.printStackTrace();
						} catch (IllegalArgumentException e)
						{
							e.printStackTrace();
						} catch (InvocationTargetException e)
						{
							// What the history throws goes on to the caller, through the transaction.
							throwCause(e);
						}
					}
				});
			} else
			{
				// Unannotated methods, including toString, hashCode and equals called on the
				// proxy, run on the history with no transaction.
				try
				{
					holder.result = method.invoke(_snapshotHistory, args);
				} catch (InvocationTargetException e)
				{
					// Rethrows the history's own exception rather than the reflection wrapper;
					// invoke declares Throwable, so checked ones pass as well.
					throw e.getTargetException();
				}
			}
			return holder.result;
		}
	}
	
	/**
	 * The interface methods declare no checked exception, so the cause is unchecked.
	 */
	static void throwCause(InvocationTargetException e)
	{
		if (e.getTargetException() instanceof Error)
			throw (Error) e.getTargetException();
		throw (RuntimeException) e.getTargetException();
	}
	
	static class ResultHolder
	{
		Object result;
	}
}
