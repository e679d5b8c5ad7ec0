/*
 * Hosts the set list and loads further pages when its scroll listener asks for more. initLoadMore
 * must run to install the adapter and that listener. Each load-more passes footer, network,
 * page-limit and in-flight checks, then sends the card's query with the next sole as NLU slots and
 * starts a six-second timeout. Replies arrive as FullScreenInteractionEvent actions on the default
 * EventBus, which this view is registered with only while attached, and they clear the shared
 * dimmed flag and the timeout. Failures set footer state 4 and, from the third counted failure on,
 * also show a toast.
 */
package com.vivo.agent.view.card.setlist;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.app.BaseApplication;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.util.NetworkUtils;
import com.vivo.agent.base.util.ToastUtils;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.event.FullScreenInteractionEvent;
import com.vivo.agent.fullscreeninteraction.FullScreenDataReport;
import com.vivo.agent.fullscreeninteraction.FullScreenStateHolder;
import com.vivo.agent.model.carddata.setlist.BaseSetCardData;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.util.PipeRecordUtils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SetRecyclerView extends RecyclerView {
    /**
     * Created with the application context rather than the view's, and final, so this view keeps
     * one adapter for its whole life.
     */
    private final SetListAdapter adapter = new SetListAdapter(AgentApplication.getContext());
    private Context context;
    /**
     * Holds only a weak reference to this view, so a pending timeout message does not keep a
     * collected view reachable.
     */
    private RefreshHandler handler = new RefreshHandler(this);
    /**
     * Counts failed loads. Only action 34 resets it, so it keeps growing across failures until
     * then.
     */
    private int retryCount = 0;


    public SetRecyclerView(Context context) {
        this(context, null);
    }

    public SetRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SetRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LogUtils2.i("SetRecyclerView"," SetRecyclerView create");
        this.context = context;
        SimpleItemAnimator animator = (SimpleItemAnimator) getItemAnimator();
        // Change animations stay on, so footer updates made through notifyItemChanged animate.
        animator.setSupportsChangeAnimations(true);
    }

    /**
     * Appends a page, removing and then re-adding the footer entry.
     */
    public void setCardData(BaseSetCardData cardData) {
        adapter.appendData(cardData);
    }

    /**
     * Replaces all rows and adds no footer entry.
     */
    public void setData(BaseSetCardData cardData, List<SetListCardBase> beanList) {
        adapter.replaceData(cardData, beanList);
    }

    public int getDataSize() {
        return adapter.getDataSize();
    }

    public void initLoadMore() {
        setAdapter(adapter);
        setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                if (!adapter.isShowFooter()) return;
                // State 3 ends loading: after it is set, each further trigger only redraws the
                // footer and sends nothing.
                if (adapter.getFooterState() == 3) {
                    adapter.setFooterState(3);
                    LogUtils2.d("SetRecyclerView","now state is end");
                    return;
                }
                // The footer shows state 1 while the request below is checked and sent.
                adapter.setFooterState(1);
                if (!NetworkUtils.isNetworkConnected(context)) {
                    // With no network nothing is sent, the failure is counted and footer state 4
                    // follows after 500 ms.
                    scheduleRetry(true);
                    return;
                }
                String sole = adapter.getCardData().getSole();
                // updateRecordCount gives the sole for the next page. An empty result ends loading
                // with state 3.
                String newSole = PipeRecordUtils.updateRecordCount(sole);
                LogUtils2.d("SetRecyclerView","old sole = "+ sole+" , new Sole = "+newSole+" , requestCount = "+PipeRecordUtils.getPageCount(sole));
                if (TextUtils.isEmpty(newSole)) {
                    adapter.setFooterState(3);
                    return;
                }
                // The dimmed flag marks a request already in flight. It is set just before sending
                // and cleared by the reply events or by the timeout.
                if (FullScreenStateHolder.getInstance().getDimmed()) {
                    LogUtils2.e("SetRecyclerView", "now is load more");
                    return;
                }
                // The page count is capped: at 15 or more requests for this sole, loading stops
                // with state 3.
                if (PipeRecordUtils.getPageCount(sole) >= 15) {
                    adapter.setFooterState(3);
                    return;
                }
                FullScreenDataReport.INSTANCE.reportClick(adapter.getCardData(), "refresh", null);
                FullScreenStateHolder.getInstance().setDimmed(true);
                // The sid and the new sole are sent as NLU slots alongside the query command.
                EventDispatcher.getInstance().putNluSlot("hybrid_sid", adapter.getCardData().getSid());
                EventDispatcher.getInstance().putNluSlot("hybrid_sole", newSole);
                EventDispatcher.getInstance().sendCommand(adapter.getCardData().getQuery(), 36, false);
                // Message 1000 is the timeout. Unless an event removes it within 6000 ms,
                // RefreshHandler ends the attempt with footer state 4.
                handler.sendEmptyMessageDelayed(1000, 6000L);
            }
        });
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtils2.d("SetRecyclerView","onDetachedFromWindow");
        // Unregistering here matches the registration in onAttachedToWindow, so events reach this
        // view only while it is attached. The blurred flag follows the same span.
        EventBus.getDefault().unregister(this);
        FullScreenStateHolder.getInstance().setBlurred(false);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
        FullScreenStateHolder.getInstance().setBlurred(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FullScreenInteractionEvent event) {
        LogUtils2.d("SetRecyclerView", "onEvent event, getAction = " + event.getAction());
        switch (event.getAction()) {
            // Action 34 ends the attempt normally: the failure count is reset, the flag is cleared
            // and the timeout is cancelled.
            case 34:
                retryCount = 0;
                FullScreenStateHolder.getInstance().setDimmed(false);
                handler.removeMessages(1000);
                break;
            case 33:
                FullScreenStateHolder.getInstance().setDimmed(false);
                // Action 33 counts as a failure only while the timeout is still pending, so a 33
                // that arrives after the timeout adds nothing.
                if (handler.hasMessages(1000)) {
                    scheduleRetry(false);
                    handler.removeMessages(1000);
                }
                break;
            default:
                break;
        }
    }

    private void scheduleRetry(boolean isNet) {
        LogUtils2.d("SetRecyclerView","refreshError netReason = "+isNet);
        // Example: the first and second failures only set footer state 4, and the third and later
        // ones also show a toast until action 34 resets the count.
        retryCount++;
        TaskExecutor.getInstance().scheduleOnMainDelayed(() -> showLoadError(isNet), 500L, TimeUnit.MILLISECONDS);
    }


    /**
     * 显示加载错误
     */
    private void showLoadError(boolean netStatus) {
        adapter.setFooterState(4);
        if (retryCount >= 3) {
            // netStatus chooses between the network error message and the general one.
            String tips = netStatus ? getResources().getString(R.string.loading_error_net) : getResources().getString(R.string.loading_error_other);
            ToastUtils.showToast(BaseApplication.Companion.getAppContext(), tips, 0);
        }
    }

    private static class RefreshHandler extends Handler {
        private WeakReference<SetRecyclerView> viewRef;

        public RefreshHandler(SetRecyclerView recyclerView) {
            super(Looper.getMainLooper());
            viewRef = new WeakReference<>(recyclerView);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1000:
                    LogUtils2.d("SetRecyclerView","get data timeout");
                    // The dimmed flag is shared, so it is cleared even if this view has already
                    // been collected. A timeout does not raise retryCount.
                    FullScreenStateHolder.getInstance().setDimmed(false);
                    SetRecyclerView recyclerView = viewRef.get();
                    if (recyclerView != null) {
                        recyclerView.adapter.setFooterState(4);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Call this before appending data, since appendData relies on showFooter to find and replace
     * the footer entry.
     */
    public void setNeedFooter(boolean needFooter) {
        if (adapter != null) {
            adapter.setShowFooter(needFooter);
        }
    }

    public boolean getNeedFooter() {
        return adapter.isShowFooter();
    }
}
