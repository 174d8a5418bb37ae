package com.mideren.bsnap.model.snapshothistory;

import com.mideren.bsnap.model.SnapshotCore;
import com.mideren.util.ReadOperation;
import com.mideren.util.WriteOperation;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;

/** A proxy of SnapshotHistoryInterface that provides synchronization handled by a read/write lock thanks to two
 * annotations : some methods will be executed within a write lock transaction if marked with @WriteOperation, or
 * within a read lock transaction otherwise, if marked with @ReadOperation. */
public class AnnotationSynchronizedSnapshotHistory<T extends SnapshotCore>
{
    final SynchronizedSnapshotHistory<T> _snapshotHistory;
    final Lock _readLock;
    final Lock _writeLock;
    final SnapshotHistoryInterface<T> _proxyInstance;

    public AnnotationSynchronizedSnapshotHistory()
    {
        _snapshotHistory = new SynchronizedSnapshotHistory<T>(10000);
        _readLock = _snapshotHistory.getReadLock();
        _writeLock = _snapshotHistory.getWriteLock();
        // The proxy exposes only SnapshotHistoryInterface, and invoke receives the interface's
        // Method. @WriteOperation and @ReadOperation therefore take effect only when placed on the
        // interface declarations.
        _proxyInstance = (SnapshotHistoryInterface<T>) Proxy.newProxyInstance(
                AnnotationSynchronizedSnapshotHistory.class.getClassLoader(),
                new Class[]{SnapshotHistoryInterface.class}, new TransactionalInvocationHandler());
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
            if (method.getAnnotation(WriteOperation.class) != null) {
                _writeLock.lock();
                try {
                    return method.invoke(_snapshotHistory, args);
                } catch (final InvocationTargetException e) {
                    throw e.getTargetException();
                } finally {
                    _writeLock.unlock();
                }
            }

            if (method.getAnnotation(ReadOperation.class) != null) {
                boolean lockAcquired = false;

                // Retries 10 ms attempts until the read lock is held. An interrupt is printed and
                // the waiting goes on.
                while (!lockAcquired) {
                    try {
                        lockAcquired = _readLock.tryLock(10L, TimeUnit.MILLISECONDS);
                    } catch (final InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    return method.invoke(_snapshotHistory, args);
                } catch (final InvocationTargetException e) {
                    throw e.getTargetException();
                } finally {
                    _readLock.unlock();
                }
            }

            // Methods with neither annotation run without any lock. In each case, what the history
            // throws reaches the caller as it was thrown.
            try {
                return method.invoke(_snapshotHistory, args);
            } catch (final InvocationTargetException e) {
                throw e.getTargetException();
            }
        }

    }

}
