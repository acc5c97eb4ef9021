/*
 * Background timer for CircleFlowIndicator. doInBackground counts one step per millisecond slept
 * until elapsed reaches the indicator's flowTime. onPostExecute then fades the indicator out, with
 * the indicator's animation listener attached. Calling restart before the count ends zeroes it and
 * pushes the fade back. Clearing running ends the wait early, and the fade still follows.
 */
package com.lanreVex.widget;

import android.os.AsyncTask;
import android.view.animation.AnimationUtils;

/**
 * 指示器的闪烁管理：静止flowTime毫秒后让指示器淡出；restart重新计时.
 */
final class FlowTask extends AsyncTask<Void, Void, Void>
{
    /** 指示器. */
    private CircleFlowIndicator indicator;

    /** 已静止的毫秒数. */
    private int elapsed;

    /** 是否在计时. */
    boolean running = true;

    /**
     * FlowTask.
     * 
     * @param indicator
     *            指示器
     */
    FlowTask(final CircleFlowIndicator indicator)
    {
        this.indicator = indicator;
    }

    /**
     * 重新计时.
     */
    void restart()
    {
        elapsed = 0;
    }

    @Override
    protected Void doInBackground(final Void... params)
    {
        while (running)
        {
            try
            {
                Thread.sleep(1);
            }
            catch (InterruptedException e)
            {
                break;
            }
            elapsed++;
            // Each sleep lasts at least 1 ms, so a flowTime of 3000 waits at least about three
            // seconds.
            running = elapsed < indicator.flowTime;
        }
        running = false;
        return null;
    }

    @Override
    protected void onPostExecute(final Void result)
    {
        indicator.animation = AnimationUtils.loadAnimation(indicator.getContext(),
                android.R.anim.fade_out);
        indicator.animation.setAnimationListener(indicator.animationListener);
        indicator.startAnimation(indicator.animation);
    }
}
