/*
 * Holds orders for each account until that account is confirmed, then sends them. addOrder gives
 * the cached pool a task that waits on the account's one-shot latch and then calls sendNow, which
 * here only logs. confirmAccount counts that latch down, which releases every task already waiting
 * for the account. Both public methods are synchronized and reach the shared latch map through
 * getLatch, which creates the latch on whichever call comes first, so confirmation may arrive
 * before or after the orders. A latch is never removed, so once an account is confirmed its later
 * orders go out at once.
 */
package com.norvidor.client.services.orders.manager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OrderSender
{

    private static final Log log = LogFactory.getLog(OrderSender.class);

    /**
     * One latch per account, created lazily and kept for the life of the sender; a plain HashMap,
     * so it is touched only under the instance lock.
     */
    private Map<String,CountDownLatch> latches = new HashMap<String,CountDownLatch>();

    /**
     * Worker threads are created as needed, so an order waiting on an unconfirmed account does not
     * hold up orders for other accounts.
     */
    private Executor orderSenderExecutor = Executors.newCachedThreadPool() ;

    /**
     * Must be called while holding this object's monitor, which both synchronized callers ensure;
     * returns the existing latch or stores a new one with count 1.
     */
    private CountDownLatch getLatch(String account)
    {
        CountDownLatch latch = latches.get(account);
        if(latch == null)
        {
            latch = new CountDownLatch(1) ;
            latches.put(account, latch) ;
        }

        return latch ;
    }

    private void sendNow(String account)
    {
       log.info("sendNow() " + account) ;
    }

    public synchronized void addOrder(String account)
    {
        log.info("addOrder() " + account) ;
        CountDownLatch latch = getLatch(account) ;

        Runnable runner = new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // The wait happens on the pool thread, not in addOrder, so the monitor is
                    // released at once; waiting inside the synchronized method would block
                    // confirmAccount forever.
                    latch.await();
                    sendNow(account);
                    log.info("addOrder() finished " + account) ;
                }
                catch(InterruptedException e)
                {
                   // An interrupted task logs and ends without sending its order.
                   log.error("", e) ;
                }
            }
        } ;

        orderSenderExecutor.execute(runner) ;




    }

    public synchronized void confirmAccount(String account)
    {
        log.info("confirmAccount() " + account) ;
        CountDownLatch latch = getLatch(account) ;
        // Count goes from 1 to 0 and wakes all waiters; a second confirmation leaves it at 0.
        latch.countDown() ;
        log.info("confirmAccount() finished") ;
    }

    public static void main(String[] args)
    {
        final OrderSender orderSender = new OrderSender() ;

        final String account = "12345" ;
        Runnable senderRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                orderSender.addOrder("12345");
            }
        } ;


        Runnable receiverRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                // The one-second delay means the sender has usually queued its order first, so the
                // demo shows the order waiting and then being released.
                sleep(1000) ;
                orderSender.confirmAccount("12345");
            }
        } ;
        Thread senderThread = new Thread(senderRunnable) ;
        senderThread.setName("sender");
        Thread receiverThread = new Thread(receiverRunnable) ;
        receiverThread.setName("receiver");
        senderThread.start();
        receiverThread.start() ;
    }

    /**
     * Any interruption is logged and the sleep simply ends early.
     */
    private static void sleep(long i)
    {
        try
        {
            Thread.sleep(i) ;
        }
        catch(InterruptedException e)
        {
            log.error("",e) ;
        }
    }


}
