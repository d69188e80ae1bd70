/*
 * Fills a horizontal pager with grid pages. Each rebuild cancels the page tasks still running,
 * adds one empty page per chunk of items at once, and starts a task for each page on the thread
 * pool. The background half loads labels, draws images and, for float-app pages, reads the launch
 * bar. The UI half then adds the item views to the page at the task's index. Page indexes are
 * positional: the float-app pages come first, then the widget and shortcut pages, so an item's
 * page is its list index divided by the page capacity.
 */
package com.galdador.android.floatapp.floatwidget;

import android.animation.ObjectAnimator;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdador.android.floatapp.launchpad.FavoriteDBHelper;
import com.galdador.android.floatapp.launchpad.FloatAppAndShortCutIcon;
import com.galdador.android.floatapp.launchpad.LaunchPadDefine;
import com.galdador.android.floatapp.launchpad.LauncherApplication;
import com.galdador.android.floatapp.launchpad.RemoveZone;
import com.galdador.android.floatapp.launchpad.draganddrop.DragController;
import com.galdador.android.floatapp.launchpad.draganddrop.DragSource;
import com.galdador.android.floatapp.launchpad.draganddrop.DropTarget;
import com.galdador.android.floatapp.recent.R;
import com.galdador.android.floatapp.recent.RecentsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps pane of edit mode: pages of float apps (from the model), then pages of widget
 * providers and shortcut providers, side by side in a horizontal scroll. A long press drags an
 * item to the launch bar; a launch-bar icon dropped here leaves the bar as on the remove zone.
 */
public class AppsCustomizePagedView extends HorizontalScrollView implements DragSource, DropTarget,
        View.OnLongClickListener {
    /**
     * Length of the snap animation, in milliseconds.
     */
    private static final int PAGE_SNAP_DURATION = 250;
    private RecentsActivity mLauncher;
    private DragController mDragController;
    private final IconCache mIconCache;
    private final LinearLayout mPageContainer;
    /**
     * Columns and rows of a float-app page and of a widget page; each page holds their product.
     */
    private final int mCellCountX, mCellCountY, mWidgetCountX, mWidgetCountY, mIconSize;
    /**
     * The order of this list fixes each app's page, which syncPageWithClassName recomputes as
     * index divided by page capacity.
     */
    private final ArrayList<ApplicationInfo> mApps = new ArrayList<ApplicationInfo>();
    // AppWidgetProviderInfo for widgets, ResolveInfo for shortcut providers
    private final ArrayList<Object> mWidgets = new ArrayList<Object>();
    /**
     * Tasks whose results have not reached the UI yet. A rebuild cancels them, and mFillPage
     * removes each one when it delivers.
     */
    private final ArrayList<AppsCustomizeAsyncTask> mRunningTasks = new ArrayList<AppsCustomizeAsyncTask>();
    /**
     * Number of float-app pages; the first widget page has this index.
     */
    private int mNumAppsPages;

    // Per-thread scratch objects of the background step that draws the item images
    private final BitmapCache mCachedScratchBitmap = new BitmapCache();
    private final CanvasCache mCachedCanvas = new CanvasCache();
    private final PaintCache mCachedPaint = new PaintCache();
    private final RectCache mCachedRect = new RectCache();

    private final BarIconRemover mBarIconRemover;

    public AppsCustomizePagedView(Context context) {
        this(context, null);
    }

    public AppsCustomizePagedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The application context must be a LauncherApplication, or this cast throws.
        mIconCache = ((LauncherApplication) context.getApplicationContext()).getIconCache();
        mCellCountX = getResources().getInteger(R.integer.apps_customize_maxCellCountX);
        mCellCountY = getResources().getInteger(R.integer.apps_customize_maxCellCountY);
        mWidgetCountX = getResources().getInteger(R.integer.apps_customize_widget_cell_count_x);
        mWidgetCountY = getResources().getInteger(R.integer.apps_customize_widget_cell_count_y);
        mIconSize = getResources().getDimensionPixelSize(R.dimen.app_icon_size);
        mPageContainer = new LinearLayout(context);
        // The container wraps its content in width, so the pages it holds line up side by side and
        // scroll as one row.
        addView(mPageContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mBarIconRemover = new BarIconRemover(context);
    }

    /**
     * Must be called before any long press, drop or drag-layer lookup, which use the controller
     * and the activity.
     */
    public void setup(RecentsActivity launcher, DragController dragController) {
        mLauncher = launcher;
        mDragController = dragController;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // every page is as wide as the pane
        int width = MeasureSpec.getSize(widthMeasureSpec);
        for (int i = 0; i < mPageContainer.getChildCount(); i++) {
            mPageContainer.getChildAt(i).getLayoutParams().width = width;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** Instead of flinging freely, a released swipe comes to rest on the nearest page. */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // Only a release or a cancel is taken over. At zero width no page can be worked out,
        // because the division would be by zero.
        if ((action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) || getWidth() == 0) {
            return super.onTouchEvent(ev);
        }
        // A copy of the event, turned into a cancel, ends the scroll view's own drag without the
        // fling it would start on ACTION_UP. The copy is recycled once used.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
        // Example with a width of 720: scrollX 1000 gives 1.39 and rests on page 1, while scrollX
        // 1100 gives 1.53 and rests on page 2.
        snapToPage(Math.round((float) getScrollX() / getWidth()));
        return true;
    }

    private void snapToPage(int page) {
        // The animator sets the scrollX property, which scrolls the view to page times width.
        ObjectAnimator.ofInt(this, "scrollX", page * getWidth()).setDuration(PAGE_SNAP_DURATION).start();
    }

    /* ==================== Data from the model and the package manager ==================== */

    public void setApps(ArrayList<ApplicationInfo> list) {
        mApps.clear();
        mApps.addAll(list);
        invalidatePageData();
    }

    public void addApps(ArrayList<ApplicationInfo> list) {
        for (ApplicationInfo info : list) {
            // An app whose component is already listed is skipped, so a repeated add makes no
            // duplicate.
            if (indexOfApp(info.getComponentName()) < 0) {
                mApps.add(info);
            }
        }
        invalidatePageData();
    }

    /**
     * A known component is replaced at its index, so it keeps its page; an unknown one is
     * appended.
     */
    public void updateApps(ArrayList<ApplicationInfo> list) {
        for (ApplicationInfo info : list) {
            int index = indexOfApp(info.getComponentName());
            if (index >= 0) {
                mApps.set(index, info);
            } else {
                mApps.add(info);
            }
        }
        invalidatePageData();
    }

    /**
     * Only the first entry with the component is removed; components not present are ignored.
     */
    public void removeAppsByInfo(ArrayList<ApplicationInfo> list) {
        for (ApplicationInfo info : list) {
            int index = indexOfApp(info.getComponentName());
            if (index >= 0) {
                mApps.remove(index);
            }
        }
        invalidatePageData();
    }

    /**
     * A linear search that compares by component equality; it returns -1 when the component is
     * absent.
     */
    private int indexOfApp(ComponentName cn) {
        for (int i = 0; i < mApps.size(); i++) {
            if (mApps.get(i).getComponentName().equals(cn)) {
                return i;
            }
        }
        return -1;
    }

    /** Reloads the installed widget providers and the shortcut providers. */
    public void onPackagesUpdated() {
        // Widget providers go first and shortcut activities after them. This order fixes the
        // widget pages and the page lookup in syncPageWithClassName.
        mWidgets.clear();
        mWidgets.addAll(AppWidgetManager.getInstance(getContext()).getInstalledProviders());
        mWidgets.addAll(getContext().getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_CREATE_SHORTCUT), 0));
        invalidatePageData();
    }

    /* ==================== Pages ==================== */

    /** A page: a grid of item views. */
    static class PageLayout extends GridLayout implements Page {
        /**
         * Only the column count is set; rows are added as child views fill the columns.
         */
        PageLayout(Context context, int columns) {
            super(context);
            setColumnCount(columns);
        }

        @Override
        public int indexOfChildOnPage(View v) {
            return indexOfChild(v);
        }

        @Override
        public int getPageChildCount() {
            return getChildCount();
        }

        @Override
        public View getChildOnPageAt(int i) {
            return getChildAt(i);
        }

        @Override
        public void removeAllViewsOnPage() {
            removeAllViews();
        }

        @Override
        public void removeViewOnPageAt(int i) {
            removeViewAt(i);
        }
    }

    /**
     * cancel(false) interrupts nothing. The background step sees isCancelled() before each item
     * and stops there.
     */
    private void cancelAllTasks() {
        for (AppsCustomizeAsyncTask task : mRunningTasks) {
            task.cancel(false);
        }
        mRunningTasks.clear();
    }

    /** Rebuilds every page: float apps first, then widgets and shortcut providers. */
    private void invalidatePageData() {
        // The old tasks are cancelled and the pages dropped first, so no late result fills a page
        // of the new layout.
        cancelAllTasks();
        mPageContainer.removeAllViews();
        int appsPerPage = mCellCountX * mCellCountY;
        // Rounds up. For example, with 16 apps per page, 33 apps give (33 + 15) / 16 = 3 pages,
        // and no apps gives 0 pages.
        mNumAppsPages = (mApps.size() + appsPerPage - 1) / appsPerPage;
        for (int i = 0; i < mNumAppsPages; i++) {
            // The slice is copied into a new list, so later changes to mApps do not reach the list
            // the background task reads.
            List<ApplicationInfo> items = mApps.subList(i * appsPerPage,
                    Math.min(mApps.size(), (i + 1) * appsPerPage));
            loadPage(i, new ArrayList<Object>(items), AsyncTaskPageData.Type.LoadApplicationData, mCellCountX);
        }
        int widgetsPerPage = mWidgetCountX * mWidgetCountY;
        int numWidgetPages = (mWidgets.size() + widgetsPerPage - 1) / widgetsPerPage;
        for (int i = 0; i < numWidgetPages; i++) {
            List<Object> items = mWidgets.subList(i * widgetsPerPage,
                    Math.min(mWidgets.size(), (i + 1) * widgetsPerPage));
            // Widget page i sits at index mNumAppsPages + i, after every float-app page.
            loadPage(mNumAppsPages + i, new ArrayList<Object>(items),
                    AsyncTaskPageData.Type.LoadWidgetPreviewData, mWidgetCountX);
        }
    }

    private void loadPage(int page, ArrayList<Object> items, AsyncTaskPageData.Type type, int columns) {
        // The page is added now, before its task runs. Child index then equals page number, which
        // mFillPage relies on.
        mPageContainer.addView(new PageLayout(getContext(), columns),
                new LinearLayout.LayoutParams(getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
        AppsCustomizeAsyncTask task = new AppsCustomizeAsyncTask(page, type);
        // pages away from the first one load at a lower priority
        if (page > 0) {
            task.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
        }
        mRunningTasks.add(task);
        // Pages load in parallel on the pool. This is why the drawing scratch objects are kept per
        // thread.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                new AsyncTaskPageData(page, items, mLoadPageInBackground, mFillPage));
    }

    /** Worker thread: labels and images of the page's items, and what is on the launch bar. */
    private final AsyncTaskCallback mLoadPageInBackground = new AsyncTaskCallback() {
        @Override
        public void run(AppsCustomizeAsyncTask task, AsyncTaskPageData data) {
            task.syncThreadPriority();
            PackageManager pm = getContext().getPackageManager();
            for (Object item : data.items) {
                // A cancelled task stops before the next item and leaves its lists partly filled.
                if (task.isCancelled()) {
                    return;
                }
                Drawable icon;
                CharSequence label;
                if (item instanceof ApplicationInfo) {
                    ComponentName cn = ((ApplicationInfo) item).getComponentName();
                    Intent intent = new Intent(LaunchPadDefine.ACTION_PICK_RESPLUGIN);
                    intent.setComponent(cn);
                    // The plugin is looked up again by its explicit component. If it no longer
                    // resolves, the default activity icon and the class name are used instead.
                    List<ResolveInfo> r = pm.queryIntentServices(intent, 0);
                    if (r.size() > 0) {
                        icon = r.get(0).serviceInfo.loadIcon(pm);
                        label = r.get(0).serviceInfo.loadLabel(pm);
                    } else {
                        icon = pm.getDefaultActivityIcon();
                        label = cn.getClassName();
                    }
                } else if (item instanceof AppWidgetProviderInfo) {
                    AppWidgetProviderInfo info = (AppWidgetProviderInfo) item;
                    icon = mIconCache.getFullResIcon(info.provider.getPackageName(), info.icon);
                    label = info.label;
                } else {
                    ResolveInfo info = (ResolveInfo) item;
                    icon = info.loadIcon(pm);
                    label = info.loadLabel(pm);
                }
                // Labels and images are appended in item order, so index i of each list matches
                // items.get(i).
                data.labels.add(label);
                data.generatedImages.add(renderImage(icon, mIconSize));
            }
            // Only float-app pages need to know what is on the launch bar.
            if (task.dataType == AsyncTaskPageData.Type.LoadApplicationData) {
                readLaunchBar(data);
            }
        }
    };

    /** Float apps already on the launch bar (type 0 rows) show disabled. */
    private void readLaunchBar(AsyncTaskPageData data) {
        FavoriteDBHelper helper = new FavoriteDBHelper(getContext());
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = helper.getAllItems(db);
        while (c.moveToNext()) {
            // Column 4 is the row type, and columns 1 and 2 are the package and class of the
            // component.
            if (c.getInt(4) == 0) {
                data.onLaunchBar.add(new ComponentName(c.getString(1), c.getString(2)));
            }
        }
        // The cursor is closed first, then the database, then the helper.
        c.close();
        db.close();
        helper.close();
    }

    /**
     * Draws d, kept in proportion and centred, on this thread's scratch bitmap, then copies that
     * into a new size x size image.
     */
    private Bitmap renderImage(Drawable icon, int size) {
        // a drawable of its own, as the cached one may be drawn on other threads at the same time
        Drawable d = icon.getConstantState() != null ? icon.getConstantState().newDrawable() : icon;
        Bitmap scratch = mCachedScratchBitmap.get();
        // The scratch bitmap is reused when its size matches. It is erased to transparent, because
        // it still holds the previous item's image.
        if (scratch == null || scratch.getWidth() != size || scratch.getHeight() != size) {
            scratch = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            mCachedScratchBitmap.set(scratch);
        } else {
            scratch.eraseColor(0);
        }
        // A drawable with no intrinsic size, which reports a value of 0 or less, is treated as
        // size x size.
        int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : size;
        int h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : size;
        // Example with size 96 and an icon of 192x144: the scale is min(0.5, 0.667) = 0.5. This
        // gives 96x72, with bounds (0, 12, 96, 84).
        float scale = Math.min((float) size / w, (float) size / h);
        int dw = Math.round(w * scale);
        int dh = Math.round(h * scale);
        Rect bounds = mCachedRect.get();
        bounds.set((size - dw) / 2, (size - dh) / 2, (size + dw) / 2, (size + dh) / 2);
        Canvas c = mCachedCanvas.get();
        c.setBitmap(scratch);
        d.setBounds(bounds);
        d.draw(c);
        // Each item gets a fresh bitmap, because the scratch bitmap is drawn over again for the
        // next item on this thread.
        Bitmap image = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint p = mCachedPaint.get();
        if (p == null) {
            p = new Paint(Paint.FILTER_BITMAP_FLAG);
            mCachedPaint.set(p);
        }
        c.setBitmap(image);
        c.drawBitmap(scratch, 0, 0, p);
        // Detaching the bitmap leaves the cached canvas holding no reference to the returned
        // image.
        c.setBitmap(null);
        return image;
    }

    /** UI thread: the page's item views. */
    private final AsyncTaskCallback mFillPage = new AsyncTaskCallback() {
        @Override
        public void run(AppsCustomizeAsyncTask task, AsyncTaskPageData data) {
            // The task is dropped from the running list however it ends below.
            mRunningTasks.remove(task);
            // Pages can disappear while a task runs. A page index past the current pages means
            // there is nothing to fill.
            if (data.page >= mPageContainer.getChildCount()) {
                return;
            }
            PageLayout page = (PageLayout) mPageContainer.getChildAt(data.page);
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // The loop is bounded by the label count. If the list of labels is shorter than the
            // items, the items past it get no view.
            for (int i = 0; i < data.labels.size(); i++) {
                Object item = data.items.get(i);
                Drawable icon = new BitmapDrawable(getResources(), data.generatedImages.get(i));
                TextView view;
                if (item instanceof ApplicationInfo) {
                    ApplicationInfo info = (ApplicationInfo) item;
                    PagedViewIcon appIcon = (PagedViewIcon) inflater.inflate(
                            R.layout.apps_customize_application, page, false);
                    appIcon.applyFromApplicationInfo(info, icon, data.labels.get(i));
                    // A float app already on the launch bar is shown disabled.
                    appIcon.setEnabled(!data.onLaunchBar.contains(info.getComponentName()));
                    view = appIcon;
                } else {
                    view = (TextView) inflater.inflate(R.layout.apps_customize_widget, page, false);
                    view.setCompoundDrawablesRelativeWithIntrinsicBounds(null, icon, null, null);
                    view.setText(data.labels.get(i));
                    // The tag is the provider object, which onLongClick uses to tell a widget from
                    // a shortcut.
                    view.setTag(item);
                }
                view.setOnLongClickListener(AppsCustomizePagedView.this);
                // A column weight of 1 with a width of 0 makes every column take an equal share of
                // the page width.
                GridLayout.LayoutParams lp = new GridLayout.LayoutParams(
                        GridLayout.spec(GridLayout.UNDEFINED),
                        GridLayout.spec(GridLayout.UNDEFINED, 1f));
                lp.width = 0;
                page.addView(view, lp);
            }
        }
    };

    /** Shows the float app of cn enabled, or disabled while it is on the launch bar. */
    public void setFloatIconEnabled(ComponentName cn, boolean enabled) {
        // Only the float-app pages are visited, and only those that exist in the container.
        for (int p = 0; p < mNumAppsPages && p < mPageContainer.getChildCount(); p++) {
            Page page = (Page) mPageContainer.getChildAt(p);
            for (int i = 0; i < page.getPageChildCount(); i++) {
                View v = page.getChildOnPageAt(i);
                if (((ApplicationInfo) v.getTag()).getComponentName().equals(cn)) {
                    v.setEnabled(enabled);
                }
            }
        }
    }

    /** Turns to the page holding the float app (type 0) or the widget (type 1) pressed on the bar. */
    public void syncPageWithClassName(int type, String packageName, String className) {
        ComponentName cn = new ComponentName(packageName, className);
        int page = -1;
        if (type == 0) {
            int index = indexOfApp(cn);
            if (index >= 0) {
                // Example with 16 apps per page: index 20 gives page 1.
                page = index / (mCellCountX * mCellCountY);
            }
        } else if (type == 1) {
            for (int i = 0; i < mWidgets.size(); i++) {
                Object item = mWidgets.get(i);
                if (item instanceof AppWidgetProviderInfo && ((AppWidgetProviderInfo) item).provider.equals(cn)) {
                    // Example with 3 float-app pages and 8 widgets per page: widget index 10 gives
                    // page 3 + 1 = 4.
                    page = mNumAppsPages + i / (mWidgetCountX * mWidgetCountY);
                    break;
                }
            }
        }
        // A component that is not found, or a type other than 0 or 1, leaves the pager where it
        // is.
        if (page >= 0) {
            snapToPage(page);
        }
    }

    /**
     * Cancels every pending task and empties every page, while the page views themselves stay in
     * place.
     */
    public void clearAllWidgetPages() {
        cancelAllTasks();
        for (int i = 0; i < mPageContainer.getChildCount(); i++) {
            ((Page) mPageContainer.getChildAt(i)).removeAllViewsOnPage();
        }
    }

    /* ==================== Drag source ==================== */

    @Override
    public boolean onLongClick(View v) {
        Object item = v.getTag();
        Object dragInfo;
        // A float-app icon drags as the view itself. A widget provider drags as a pending widget.
        // A shortcut provider drags as a pending item of type 1 that names its activity.
        if (v instanceof PagedViewIcon) {
            dragInfo = v;
        } else if (item instanceof AppWidgetProviderInfo) {
            dragInfo = new PendingAddWidgetInfo((AppWidgetProviderInfo) item, null, null);
        } else {
            ResolveInfo info = (ResolveInfo) item;
            PendingAddItemInfo shortcut = new PendingAddItemInfo();
            shortcut.itemType = 1;
            shortcut.componentName = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            dragInfo = shortcut;
        }
        Bitmap b = mDragController.getViewBitmap(v);
        // This pane is passed as the drag source, with a scale of 1.
        mDragController.startDrag(v, b, this, dragInfo, 0, null, 1f);
        return true;
    }

    @Override
    public boolean supportsFlingToDelete() {
        // Items dragged from this pane cannot be flung to delete, so the fling callbacks do
        // nothing.
        return false;
    }

    @Override
    public void onFlingToDeleteCompleted() {
    }

    @Override
    public void onDropCompleted(View target, DragObject d, boolean isFlingToDelete, boolean success) {
    }

    /* ==================== Drop target ==================== */

    /** Takes a launch-bar icon off the bar just as the remove zone does. */
    private static class BarIconRemover extends RemoveZone {
        BarIconRemover(Context context) {
            super(context);
        }

        /**
         * completeDrop is the remove zone's own drop handling, applied to this pane's drop.
         */
        void remove(DragObject d) {
            completeDrop(d);
        }
    }

    @Override
    public boolean isDropEnabled() {
        return true;
    }

    /** Only a movable launch-bar icon can be dropped here. */
    @Override
    public boolean acceptDrop(DragObject d) {
        // Anything other than a movable launch-bar icon is refused.
        return d.dragSource instanceof FloatAppAndShortCutIcon
                && ((FloatAppAndShortCutIcon) d.dragSource).getMovable();
    }

    @Override
    public void onDrop(DragObject d) {
        mBarIconRemover.remove(d);
    }

    @Override
    public void onDragEnter(DragObject d) {
    }

    @Override
    public void onDragOver(DragObject d) {
    }

    @Override
    public void onDragExit(DragObject d) {
    }

    @Override
    public void onFlingToDelete(DragObject d, int x, int y, PointF vec) {
    }

    @Override
    public DropTarget getDropTargetDelegate(DragObject d) {
        // No delegate, so drops come to this pane itself.
        return null;
    }

    @Override
    public void getLocationInDragLayer(int[] loc) {
        // Uses the activity passed to setup.
        mLauncher.getDragLayer().getLocationInDragLayer(this, loc);
    }
}
