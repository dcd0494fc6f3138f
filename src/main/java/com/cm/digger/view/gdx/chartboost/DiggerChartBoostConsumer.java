/*
 * Shows an interstitial ad shortly after startup and again when a world is completed, but no
 * sooner than five minutes after the previous one. init subscribes to world events, starts the
 * clock and schedules the first ad; consumeEvent enforces the gap; destroy unsubscribes. The
 * lastAdv timestamp is the only state carried between calls.
 */
package com.cm.digger.view.gdx.chartboost;

import com.cm.digger.api.ApiHolder;
import com.cm.digger.api.world.WorldApi;

import lorvario.common.gdx.GdxContextGame;
import lorvario.common.gdx.api.ChartBoostApi;
import lorvario.context.impl.annotations.Autowired;
import lorvario.util.lang.bean.impl.GenericBean;
import lorvario.util.lang.event.IEvent;

public class DiggerChartBoostConsumer extends GenericBean {

    @Autowired
    public ApiHolder apiHolder;

    @Autowired
    public ChartBoostApi chartBoostApi;

    @Autowired
    public GdxContextGame game;

    /**
     * Minimum gap between ads, multiplied by 1000 in consumeEvent to compare against millisecond
     * timestamps.
     */
    private static final int ADV_DELAY = 300;// seconds
    private static float FIRST_ADV_DELAY = 0.5f;

    private long lastAdv = 0;

    @Override
    public void init() {
        super.init();
        apiHolder.getWorldApi().addEventConsumer(this);
        // Starting the clock here means the first world-completion ad needs five minutes since
        // init, even though the scheduled startup ad below does not touch lastAdv.
        lastAdv = System.currentTimeMillis();
        game.taskManager().addAfter(new Runnable() {
            @Override
            public void run() {
                chartBoostApi.showInterstitial();
            }
        }, FIRST_ADV_DELAY);
    }

    @Override
    public void destroy() {
        super.destroy();
        apiHolder.getWorldApi().removeEventConsumer(this);
    }

    @Override
    public void consumeEvent(IEvent event) {
        super.consumeEvent(event);
        if (event.is(WorldApi.EVENT_WORLD_COMPLETED)) {
            // Strictly greater than 300000 ms: a world completed 240000 ms after the last ad shows
            // nothing, one at 300001 ms shows an ad.
            if (System.currentTimeMillis() - lastAdv > ADV_DELAY * 1000) {
                chartBoostApi.showInterstitial();
                lastAdv = System.currentTimeMillis();
            }
        }
    }
}
