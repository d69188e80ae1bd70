/*
 * A single horizontal row of shortcut icons, each a FloatAppAndShortCutIcon, built from a
 * favorites database whose rows name floating services, launcher activities or app widgets. Slot k
 * sits at paddingLeft plus k times the pitch (mChildSize + mChildPadding), and icon indexes are
 * worked out from stored x locations and written back to the database. In edit mode a long press
 * starts a drag. The DragController callbacks run in the order onDragEnter, onDragOver, then
 * onDrop or onDragExit, then onDragEnd, and they share mSpaceIndex, mLastSpaceIndex, mCurrentIndex
 * and mExitX to open, move and close the empty slot.
 */
package com.galdador.android.floatapp.launchpad;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galdador.android.floatapp.floatwidget.ApplicationInfo;
import com.galdador.android.floatapp.floatwidget.IconCache;
import com.galdador.android.floatapp.floatwidget.PagedViewIcon;
import com.galdador.android.floatapp.floatwidget.PendingAddItemInfo;
import com.galdador.android.floatapp.floatwidget.PendingAddWidgetInfo;
import com.galdador.android.floatapp.floatwidget.Utilities;
import com.galdador.android.floatapp.launchpad.draganddrop.DragController;
import com.galdador.android.floatapp.launchpad.draganddrop.DragLayer;
import com.galdador.android.floatapp.launchpad.draganddrop.DragSource;
import com.galdador.android.floatapp.launchpad.draganddrop.DropTarget;
import com.galdador.android.floatapp.recent.RecentsActivity;
import com.galdador.android.pip.common.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Floating menu container holding the shortcut icons.
 */
public class AppShortCutContainer extends ViewGroup implements
		View.OnClickListener, View.OnLongClickListener,
		ViewDestroy, DropTarget, DragController.DragListener
{

    private static final String PRELOAD_LIST_FILE_PATH = "shortcutlist/preload_list";

    /**
     * Set by setup(). onLongClick uses it without a null check; onMeasure checks it for null.
     */
    private DragController mDragController;
    
	/**
	 * Gap between slots. It is copied from mLineGap only inside onLayout, so it stays 0 until the
	 * first layout pass.
	 */
	int 	   mChildPadding;
	// UI setting
	int mColCount = 4;
	
	

	// Data members for drag and drop
	private Rect mInsertRect = new Rect();
	/**
	 * Slot under the pointer that onDragOver last handled; -1 means none. While it is -1,
	 * onDragEnter ignores drags of this container's own icons.
	 */
	private int mCurrentIndex = -1;
	/**
	 * The empty slot the dragged item would fill; -1 when no drag is in progress.
	 */
	private int mSpaceIndex = -1;
	/**
	 * Copy of mSpaceIndex that onDragEnd does not clear. onDrop, removePendingItem and addItem
	 * read it after the drag ends.
	 */
	private int mLastSpaceIndex = -1;
	/**
	 * Last pointer x seen by onDragOver. onDragExit and onDropFail use it to decide which icons
	 * shift.
	 */
	private int mExitX = -1;
	/**
	 * Notified at the end of onDragExit when it is non-null.
	 */
	private DragEnterExit mDragEnterExitListener = null;
	

	/**
	 * Created lazily by addEditButton and reused on later calls.
	 */
	private FloatAppAndShortCutIcon mEditButton = null;

	// line resource:
	private NinePatchDrawable mDivDrawable = null;
	/**
	 * The constructor overwrites this initial value with a dimension resource.
	 */
	private int mFloatMenuBarPadding = 10;	
	/**
	 * The constructor overwrites this with a dimension resource; onMeasure adds it to the row
	 * width.
	 */
	private int mFloatMenuEditPaddingRight  = 40;

	/**
	 * Taken by casting the constructor's context, so that context must implement
	 * EnableItemCallBack.
	 */
	EnableItemCallBack mEnableItemCallBack = null;
	
	/**
	 * Field initializers run after the ViewGroup super constructor, so getResources() already
	 * works here.
	 */
	int mLineGap     = getResources().getDimensionPixelSize(R.dimen.app_shortcut_gap);
	/**
	 * Icons are laid out as squares of this side length.
	 */
	int mChildSize = getResources().getDimensionPixelSize(R.dimen.app_shortcut_width);
	int mIconPadding = getResources().getDimensionPixelSize(R.dimen.app_shortcut_padding);
	
    /**
     * Used by getWidgetIcon to load widget preview icons.
     */
    private IconCache mIconCache;
	public AppShortCutContainer(Context context) {
		this(context, null);
	}

	public AppShortCutContainer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The application context must be a LauncherApplication and the given context an
	 * EnableItemCallBack; otherwise the casts throw ClassCastException.
	 */
	public AppShortCutContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mIconCache = ((LauncherApplication)context.getApplicationContext()).getIconCache();
		mFloatMenuBarPadding = this.getResources().getDimensionPixelSize(R.dimen.divider_padding);

		// The left and top padding offset every slot coordinate; right and bottom padding are
		// zero.
		setPadding(getResources().getDimensionPixelSize(R.dimen.float_menu_padding_left), 
				   getResources().getDimensionPixelSize(R.dimen.float_menu_padding_top), 0, 0);
		
		mFloatMenuEditPaddingRight = this.getResources().getDimensionPixelSize(R.dimen.float_menu_edit_padding_right);
		mEnableItemCallBack = (EnableItemCallBack) context;
	}

	/**
	 * Must be called before any long press in edit mode, because onLongClick dereferences
	 * mDragController.
	 */
	public void setup(DragController dragController) {
		mDragController = dragController;
	}



	/**
	 * Places each child as an mChildSize square. Icons whose locationX is -1 get the slot position
	 * for their index; all others keep their stored location, so positions changed during a drag
	 * survive a relayout.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Log.v("onLayout", "onLayout");
		Point xy;
		// Refreshes the gap that every later slot calculation uses.
		mChildPadding = mLineGap;
		for (int i = 0; i < this.getChildCount(); i++) {
			FloatAppAndShortCutIcon icon = (FloatAppAndShortCutIcon) getChildAt(i);
			if (icon.getLocationX() == -1) {
				xy = this.getCoorFromIndex(icon.getIndex());
			} else {
				xy = new Point(icon.getLocationX(), icon.getLocationY());
			}
			// Storing the computed position means the next layout reuses it instead of recomputing
			// it from the index.
			icon.setLocationX(xy.x);
			icon.setLocationY(xy.y);
			icon.layout(xy.x, xy.y, xy.x + mChildSize, xy.y + mChildSize);
		}
	}

	/**
	 * Example: paddingLeft 10, mChildSize 60, mChildPadding 8, index 2 gives x = 10 + 68 * 2 =
	 * 146. y is the top padding, because there is only one row.
	 */
	protected Point getCoorFromIndex(int index) {
		Point point = new Point();
		point.x = this.getPaddingLeft() + ((mChildSize + mChildPadding ) * index);
		
		point.y = this.getPaddingTop();
		
		return point;
	}


	/**
	 * Returns the position in the child list, not the slot index, or -1 when the view is not a
	 * child.
	 */
	public int getIndexOf(View child) {
		int result = -1;
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) == child) {
				result = i;
				break;
			}
		}
		return result;
	}

	@Override
	public void onViewDestory() {
	}

	/**
	 * Launches the tapped icon only outside edit mode; every child here is cast to
	 * FloatAppAndShortCutIcon.
	 */
	@Override
	public void onClick(View v)
	{
		if (Utilities.EDIT_MODE == false) {
			FloatAppAndShortCutIcon icon = (FloatAppAndShortCutIcon) v;
			icon.launch();
		}
	}

	/**
	 * Always returns true, so the long press is consumed even outside edit mode, where nothing
	 * else happens.
	 */
	@Override
	public boolean onLongClick(View v) {

		if (Utilities.EDIT_MODE) {
			mInsertRect.set(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
			// set current index to space index.
			int index = (v.getLeft() - getPaddingLeft()) / (mChildPadding + mChildSize);
			Log.v("onDragOver", "drag: " + index);
			// The slot comes from integer division of the icon's left edge. With paddingLeft 10
			// and a pitch of 68, a left edge of 146 gives (146 - 10) / 68 = 2.
			mSpaceIndex = index;

			DragSource source = (DragSource) v;
			Bitmap bmp = mDragController.getViewBitmap(v);
			// The view must be a DragSource. The drag bitmap is taken from the view before it is
			// hidden.
			mDragController.startDrag(v, bmp, source, null, 0, null, 1.5f);
			// Hidden while its drag view moves; shown again when the drop completes.
			v.setVisibility(View.INVISIBLE);
		}

		return true;
	}

	/**
	 * Width is pitch times child count plus 14 plus the edit padding, but never less than the
	 * grandparent's width. Example: 4 children, pitch 68, edit padding 40 gives 272 + 14 + 40 =
	 * 326; inside a 480-wide grandparent, 480 is used.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Requires the parent's parent to be a View; any other ViewParent throws
		// ClassCastException.
		View btnpg = (View) this.getParent().getParent();

		if (this.getChildCount() > 0){
			int size = ((mChildSize + mChildPadding) * (this.getChildCount())) + 14 + mFloatMenuEditPaddingRight;
			
			// While a drag from the app menu is running, one more icon width is added so the row
			// has room for the incoming item.
			if (mDragController != null && mDragController.isDragging() && Utilities.DRAG_FROM_APPMENU) {
				size = size + mChildSize;
			}
			
			if (size < btnpg.getWidth()) {
				this.setMeasuredDimension(btnpg.getWidth(), heightMeasureSpec);
				Log.v("onMeasure", "size1=" + btnpg.getWidth());
			} else {
				this.setMeasuredDimension(size, heightMeasureSpec);
				Log.v("onMeasure", "size2=" + size);
			}
		} else {
			super.setMeasuredDimension(btnpg.getWidth(), heightMeasureSpec);
			Log.v("onMeasure", "size3=" + btnpg.getWidth());
		}

	}


	/**
	 * Converts container coordinates to child-local ones by adding the scroll offset and
	 * subtracting the child's left and top. The test is half-open, so the right and bottom edges
	 * fall outside.
	 */
	protected boolean isPointInView(float x, float y, View view) {
		float localX = x + getScrollX() - view.getLeft();   
		float localY = y + getScrollY() - view.getTop();
		return localX >= 0 && localX < (view.getRight() - view.getLeft()) 
			&& localY >= 0 && localY < (view.getBottom() - view.getTop());
	}

	/**
	 * Rebuilds all children from the database. A row is shown only if its service resolves, its
	 * launcher activity resolves, or its widget id has provider info. Widget rows whose provider
	 * info is gone are deleted; other rows that do not resolve are skipped and kept.
	 */
	public void queryPipList() {
        this.removeAllViews();
		FavoriteDBHelper mHelper = new FavoriteDBHelper(this.getContext());
		SQLiteDatabase db = mHelper.getReadableDatabase();
		Cursor c = mHelper.getAllItems(db);
		PackageManager packageManager = this.getContext().getPackageManager();

		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this.getContext());
		
        ArrayList<FloatAppAndShortCutIcon> applist = new ArrayList<FloatAppAndShortCutIcon>();
		int id;
		// Cursor columns by position: 0 id, 1 package, 2 class, 3 stored index, 4 type, 7 movable
		// flag, 8 widget id, 10 widget hint.
		for (int i = 0; i < c.getCount(); i++) {
			c.moveToPosition(i);
			String packagename = c.getString(1);
			String classname = c.getString(2);
			int type = c.getInt(4);
			int index = c.getInt(3);
			int movable = c.getInt(7);
			id = c.getInt(0);			
			int widgetId = c.getInt(8);
			int widgetHint = c.getInt(10);
			FloatAppAndShortCutIcon icon;
			// A floating app must be a service in the named package and class that matches this
			// intent action; if none resolves, the row gets no icon.
			if (type == FloatAppAndShortCutIcon.FLOATAPP) {// service
				
				Intent mIntent = new Intent("com.galdador.android.pip2.PICK_PIPPLUGIN");
				mIntent.setFlags(Intent.FLAG_DEBUG_LOG_RESOLUTION);
				mIntent.setClassName(packagename, classname);
				List<ResolveInfo> r = packageManager.queryIntentServices(mIntent,
						PackageManager.GET_RESOLVED_FILTER);
				if (r.size() > 0) {
					icon = new FloatAppAndShortCutIcon(getContext());
					icon.setServiceName(classname);
					icon.setPackageName(packagename);
					icon.setImageDrawable(r.get(0).serviceInfo
							.loadIcon(packageManager));
					icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					icon.setOnClickListener(this);
					icon.setOnLongClickListener(this);
					icon.setIconType(type);
					icon.setIndex(index);
					icon.setMovable(movable==1);
					icon.setId(id);
					applist.add(icon);
				}
			} else if (type == FloatAppAndShortCutIcon.APPLICATION) {
				// Application rows need a resolvable launcher activity. The package's own
				// ic_float_launchbar drawable is preferred over the activity icon.
				Intent intent = new Intent(Intent.ACTION_MAIN, null);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.setClassName(packagename, classname);
				
				ResolveInfo res = packageManager.resolveActivity(intent, 0);
				if (res != null) {
					icon = new FloatAppAndShortCutIcon(getContext());
					icon.setServiceName(classname);
					icon.setPackageName(packagename);
					Drawable launchBarIconDrawable = getAppLaunchBarIcon(packagename);
					if (null != launchBarIconDrawable) {
						icon.setImageDrawable(launchBarIconDrawable);
					} else {
						icon.setImageDrawable(res.activityInfo
								.loadIcon(packageManager));
					}
					icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					icon.setOnClickListener(this);
					icon.setOnLongClickListener(this);
					icon.setIconType(type);
					icon.setIndex(index);
					icon.setId(id);
					icon.setMovable(movable==1);
					applist.add(icon);
				}
			} else if (type == FloatAppAndShortCutIcon.FLOATWIDGET) {

				// A widget id of -1 means the row has no bound widget and is skipped. These icons
				// get a hint but no movable flag.
				if(widgetId != -1) {
					icon = new FloatAppAndShortCutIcon(getContext());

					AppWidgetProviderInfo widgetInfo = appWidgetManager.getAppWidgetInfo(widgetId);				
				    if(widgetInfo != null) {
					    icon.setServiceName(widgetInfo.provider.getClassName());
						icon.setPackageName(widgetInfo.provider.getPackageName());
						icon.setImageDrawable( getWidgetIcon(widgetInfo.provider, widgetInfo.icon));
						icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
						icon.setOnClickListener(this);
						icon.setOnLongClickListener(this);
						icon.setIconType(type);
						icon.setWidgetId(widgetId);
						icon.setIndex(index);
						icon.setHint(widgetHint);
						icon.setId(id);
						applist.add(icon);
					  } else {
					     //delete the fail app widget
						  mHelper.deleteItem(db, id);
					  }
				}
			}
		}
		c.close();
        
		//sort
		Collections.sort(applist, new Comparator<FloatAppAndShortCutIcon>() {
			@Override
			public int compare(FloatAppAndShortCutIcon o1, FloatAppAndShortCutIcon o2) {
				// Ascending by stored index. Collections.sort is stable, so equal indexes keep
				// cursor order.
				return o1.getIndex() - o2.getIndex();
			}

		}); 
		
		// Renumbers the sorted icons to 0..n-1 and writes back only the rows that changed.
		// Example: stored indexes 0, 2, 5 become 0, 1, 2, which updates two rows.
		for (int i = 0; i < applist.size(); i++) {
			FloatAppAndShortCutIcon icon = applist.get(i);
			
			if (icon.getIndex() != i) {
				icon.setIndex(i);
				mHelper.updateIndex(db, icon.getId(), i, "", "");
			}
			// The layout params are nominal; onLayout sets the real bounds.
			this.addView(icon, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}
		
		
		// The cursor is closed above, before the database it reads from.
		db.close();
		mHelper.close();
        
		
	}

	/**
	 * Looks up a drawable named ic_float_launchbar in the target package. It returns null when the
	 * package is missing (after printing the stack trace) or when getIdentifier returns 0, which
	 * means no such resource.
	 */
	private Drawable getAppLaunchBarIcon(String pkgname) {
		Resources resource = null;
		try {
			resource = getContext().getPackageManager()
					.getResourcesForApplication(pkgname);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (null != resource) {
			int iconId = resource.getIdentifier("ic_float_launchbar",
					"drawable", pkgname);
			if (0 != iconId) {
				return resource.getDrawable(iconId);
			}
		}
		return null;
	}

	@Override
	public boolean isDropEnabled() {
		return true;
	}



	// animation
	public void removePendingItem() {
		// Removes the icon standing at the slot reserved during the drag, shifts later icons left,
		// then persists the new indexes.
		this.removeItem(mLastSpaceIndex);
		this.refreshIndex();
	}
	
	 /**
	  * Finds children by stored x, not by list position. An icon exactly at the slot's x is
	  * removed; each icon to its right is moved one pitch left. Icons more than (mChildSize -
	  * mChildPadding) * 5 right of the slot get false as the first argument to relayoutToLocation;
	  * nearer ones get true.
	  */
	 public void removeItem(int index) {
		 Point coor = getCoorFromIndex(index);
		  for (int i = 0 ;i< getChildCount(); i++) {
			  FloatAppAndShortCutIcon icon = (FloatAppAndShortCutIcon) getChildAt(i);
			  if (icon.getLocationX() == coor.x) {
				  this.removeView(icon);
				  // the next child now stands at index i
				  i--;
			  }
			  
			  if (coor.x < icon.getLocationX()) {
				  if (icon.getLocationX() > coor.x + ((mChildSize - mChildPadding) * 5)) {
					  icon.relayoutToLocation(false, icon.getLocationX() -  mChildSize - mChildPadding, icon.getLocationY());
				  } else {
					  icon.relayoutToLocation(true, icon.getLocationX() -  mChildSize - mChildPadding, icon.getLocationY());
				  }
			  }
		  }
	 }


	/**
	 * Pending items go to the hosting RecentsActivity: type 1 shortcuts, type 4 widgets, and any
	 * other type throws IllegalStateException. Icons from the app menu are inserted at the
	 * reserved slot. Null info, or an icon from this container, matches neither branch.
	 */
	@Override
	public void onDrop(DragObject dragObject) {
		Object info = dragObject.dragInfo;
		if (info == null) {
			Log.v("onDrop", "info is null");
		}
		if (info instanceof PendingAddItemInfo) {
			PendingAddItemInfo pendingInfo = (PendingAddItemInfo) dragObject.dragInfo;
			Log.v("pendingInfo", "itemtype=" + pendingInfo.itemType);
			RecentsActivity r = (RecentsActivity) this.getContext();
			switch (pendingInfo.itemType) {
			case 1:
				
				r.processShortcutFromDrop(pendingInfo.componentName, 0, 0, null, null);
				// the shortcut floats and is not kept on the bar, so the gap closes
				removePendingItem();
				break;
			case 4:
				int[] cellXY = {0,0};
				PendingAddWidgetInfo pInfo = (PendingAddWidgetInfo) pendingInfo;
				Log.v("onDrop", "mLastSpaceIndex=" + mLastSpaceIndex);
				r.addAppWidgetFromDrop(pInfo, 0, 0, cellXY, cellXY,
						null);

				break;
			default:
				throw new IllegalStateException("Unknown item type: "
						+ pendingInfo.itemType);
			}
		} else if (dragObject.dragInfo instanceof PagedViewIcon) {
			// Falls back to slot 0 when no slot was reserved or the row is empty.
			if (mLastSpaceIndex != -1 && this.getChildCount() != 0) {
				this.addFloatAppToContainer(mLastSpaceIndex,(PagedViewIcon) dragObject.dragInfo);
			} else {
				this.addFloatAppToContainer(0, (PagedViewIcon) dragObject.dragInfo);
			}
			
			PagedViewIcon icon = (PagedViewIcon) dragObject.dragInfo;
			// The app dropped here is reported as disabled to the callback by component name; its
			// tag must be an ApplicationInfo.
			if(mEnableItemCallBack != null) {
				ApplicationInfo appInfo = (ApplicationInfo) icon.getTag();
				mEnableItemCallBack.enableItem(appInfo.getComponentName(), false);
			}
			
		}
	}

	/**
	 * Opens a gap at the pointer by shifting right, one pitch, every other icon whose right edge
	 * is at or past the pointer. Example: x = 150, paddingLeft 10, pitch 68: icons at 146 and 214
	 * move to 214 and 282, and mSpaceIndex becomes (146 - 10) / 68 = 2.
	 */
	@Override
	public void onDragEnter(DragObject dragObject) {
		Log.v("onDragEnter", "onDragEnter:" + dragObject.x);
		FloatAppAndShortCutIcon dragIcon = null;
		boolean isExternal = true;
		if (dragObject.dragSource instanceof FloatAppAndShortCutIcon) {
			isExternal = false;
			dragIcon = (FloatAppAndShortCutIcon) dragObject.dragSource;
		}
		// For this container's own icons the gap already exists from onLongClick, so the shift
		// runs only after onDragExit has set mCurrentIndex to a slot.
		if (mCurrentIndex == -1 && !isExternal) {
			Log.v("onDragEnter", "onDragEnter: mCurrentIndex == -1  return");
			return;
		}
		int index = (dragObject.x - getPaddingLeft()) / (mChildPadding + mChildSize);
		
		int mLeftLocationX = Integer.MAX_VALUE;
		for (int i = 0; i < getChildCount(); i++) {
			FloatAppAndShortCutIcon icon = (FloatAppAndShortCutIcon) getChildAt(i);
			if (!isExternal && dragIcon == icon) {
				continue;
			}
			if(dragObject.x <= icon.getLocationX() + mChildSize)
			{
				if (mLeftLocationX > icon.getLocationX()) {
					mLeftLocationX = icon.getLocationX();
					mSpaceIndex = (mLeftLocationX - getPaddingLeft()) / (mChildPadding + mChildSize);
				}
				
				// Icons more than mChildSize * 5 + mChildPadding right of the pointer get false as
				// the first argument; nearer ones get true.
				if (icon.getLocationX() > (dragObject.x + ((mChildSize * 5) + mChildPadding))) {					
					icon.relayoutToLocation(false, icon.getLocationX() + mChildSize + mChildPadding, icon.getLocationY());
				} else {
					icon.relayoutToLocation(true, icon.getLocationX() + mChildSize + mChildPadding, icon.getLocationY());
				}
			}
		}
		// Reset so the first onDragOver after entering always handles its slot.
		mCurrentIndex = -1;
		if (mLeftLocationX != Integer.MAX_VALUE) {
			
			if (!isExternal) {
				 dragIcon.setLocationX(mLeftLocationX);
			}
		} else {
			
			// No icon lies at or right of the pointer, so the space goes at the end. For an
			// internal drag the dragged icon is itself a child, so the last slot is childCount -
			// 1; an external drag that has no slot yet gets childCount.
			Point point = getCoorFromIndex(getChildCount() - 1);
			
			if (!isExternal) {
					dragIcon.setLocationX(point.x);
					mSpaceIndex = getChildCount() - 1;
			} 

			
			if (isExternal && mSpaceIndex == -1) {
				Log.v("onDragEnter", "set mSpaceIndex = 0");
				mSpaceIndex = this.getChildCount();
			}
		}
		
		// Kept so onDrop can still read the slot after onDragEnd clears mSpaceIndex.
		mLastSpaceIndex = mSpaceIndex;
		Log.v("onDragEnter", "onDragEnter: index=" + mSpaceIndex);
	}


	/**
	 * Swaps the empty slot with the icon in the slot under the pointer, one slot per crossing. The
	 * icon moves into the current space, and the space takes that icon's old slot.
	 */
	@Override
	public void onDragOver(DragObject dragObject) {

		Log.v("test", "onDragOver: x=" + dragObject.x);
	
		mExitX = dragObject.x;
		FloatAppAndShortCutIcon dragIcon = null;
		boolean isExternal = true;
		if (dragObject.dragSource instanceof FloatAppAndShortCutIcon) {
			isExternal = false;
			dragIcon = (FloatAppAndShortCutIcon) dragObject.dragSource;
		}
		// Ignores the pointer while it is over the gap between icons. Example: pitch 68,
		// mChildSize 60, x - paddingLeft = 133 gives remainder 65 > 60, so nothing happens.
		if ((dragObject.x - getPaddingLeft()) % (mChildPadding + mChildSize) > mChildSize) {
			Log.v("onDragOver", "onDragOver  > mChildsize return");
			return;
		}
		
		int index = (dragObject.x - getPaddingLeft()) / (mChildPadding + mChildSize);
		// Nothing to do while the pointer stays in the slot handled last.
		if (mCurrentIndex == index) { 
			return;
		}

		mCurrentIndex = index;

		for (int i = 0; i < getChildCount(); i++) {
			FloatAppAndShortCutIcon icon = (FloatAppAndShortCutIcon) getChildAt(i);
			if (!isExternal && dragIcon == icon) {
				continue;
			}
			// The icon's current slot comes from its stored x, which already includes earlier
			// shifts made in this drag.
			int curIndex = (icon.getLocationX() - getPaddingLeft()) / (mChildPadding + mChildSize);
			
			if (mCurrentIndex == curIndex) {

				Log.v("onDragOver", "icon.getLocationX() = " + icon.getLocationX() + ", getPaddingLeft()=" + getPaddingLeft() + ",(mChildPadding + mChildSize)=" + (mChildPadding + mChildSize));
				Log.v("onDragOver", "mCurrentIndex = " + mCurrentIndex + ", mSpaceIndex=" + mSpaceIndex + ", mLastSpaceIndex=" + mLastSpaceIndex);
				Log.v("onDragOver", icon.getPackageName());
				
				Point coor = getCoorFromIndex(mSpaceIndex);
				if (!isExternal) {
					// The dragged icon's stored x follows the space, so a later layout or
					// onDropFail puts it there.
					dragIcon.setLocationX(icon.getLocationX());
				}
				icon.relayoutToLocation(true, coor.x, coor.y);
				mSpaceIndex = curIndex;
				break;
			}
		}

		mLastSpaceIndex = mSpaceIndex;
		Log.v("onDragOver", "onDragOver: index=" + mLastSpaceIndex);
	}

	@Override
	public void onDragExit(DragObject dragObject) {
		Log.v("onDragExit", "onDragExit: x=" + dragObject.x + ", y=" + dragObject.y);
		
		// A drag that ended in a drop has already been handled by onDrop.
		if (dragObject.dragComplete) {
			return;
		}
		boolean isExternal = true;
		FloatAppAndShortCutIcon dragIcon = null;
		if (dragObject.dragSource instanceof FloatAppAndShortCutIcon) {
			isExternal = false;
			dragIcon = (FloatAppAndShortCutIcon) dragObject.dragSource;
		}

		// process when drag out
		for (int i = 0; i < this.getChildCount(); i++) {
			FloatAppAndShortCutIcon icon = (FloatAppAndShortCutIcon) this.getChildAt(i);
			if (dragIcon == icon) {
				continue;
			}
			//Left
			if (mExitX < icon.getLocationX()) {
				if (icon.getLocationX() > mExitX  + (mChildSize + mChildPadding) * (5)) {
					icon.relayoutToLocation(false, icon.getLocationX() - mChildSize - mChildPadding, icon.getLocationY());
				} else {
					icon.relayoutToLocation(true, icon.getLocationX() - mChildSize - mChildPadding, icon.getLocationY());
				}
			}
		}
		
		// Setting a real slot here lets the next onDragEnter of an internal drag open a gap
		// instead of returning early.
		mCurrentIndex = this.getChildCount() - 1;
		Point point = getCoorFromIndex(mCurrentIndex);
		
		// Parks the dragged icon's stored location at the last slot until it is dropped or
		// re-enters.
		if (!isExternal) {
			// move the dragged icon to the last slot.
			dragIcon.setLocationX(point.x);
		} 
	
	
		if (mDragEnterExitListener != null) {
			mDragEnterExitListener.Exit();
		}
	}

	@Override
	public void onFlingToDelete(DragObject dragObject, int x, int y, PointF vec) {

	}

	@Override
	public DropTarget getDropTargetDelegate(DragObject dragObject) {
		return null;
	}

	@Override
	public boolean acceptDrop(DragObject dragObject) {
		return true;
	}

	/**
	 * Requires the context to be a RecentsActivity, whose drag layer computes the location.
	 */
	@Override
	public void getLocationInDragLayer(int[] loc) {
		RecentsActivity r = (RecentsActivity) this.getContext();
		r.getDragLayer().getLocationInDragLayer(this, loc);
		
	}

	/**
	 * Bounds of the icon last long-pressed in edit mode. The live Rect is returned, so callers
	 * share it.
	 */
	public Rect getInsertRect() {
		return mInsertRect;
	}

	public void setInsertRect(int l, int t, int r, int b) {
		mInsertRect.set(l, t, r, b);
	}


	
	/**
	 * Also clears mCurrentIndex, so the next onDragEnter of an internal drag returns early.
	 */
	public void removeAllDragView()
	{
		for (int i = 0; i < this.getChildCount(); i++) {
			FloatAppAndShortCutIcon icon = (FloatAppAndShortCutIcon) this.getChildAt(i);
			icon.removeDragView();
		}
		mCurrentIndex = -1;
	}



	@Override
	public void onDragStart(DragSource source, Object info,
			int dragAction) {
	}

	/**
	 * mLastSpaceIndex is left as is, so addItem can still use the slot once the drag has ended.
	 */
	@Override
	public void onDragEnd() {
		mSpaceIndex = -1;
		mCurrentIndex = -1;
	}
	

	public DragLayer getDragLayer() {
		RecentsActivity r = (RecentsActivity) this.getContext();
		return r.getDragLayer();
	}

	/**
	 * Uses only the provider's package name and the icon resource id; the class name is ignored.
	 */
	private Drawable getWidgetIcon(ComponentName cn, int icon) {
		String packageName = cn.getPackageName();
		return mIconCache.getFullResIcon(packageName, icon);
	}

	public void setEnterExitListener(DragEnterExit dragEnterExit) {
		mDragEnterExitListener = dragEnterExit;
	}

	/**
	 * Puts a newly bound widget into the slot reserved by the last drag.
	 */
	public void addItem(AppWidgetProviderInfo appWidgetInfo, int widgetId) {
		this.addItemToContainer(mLastSpaceIndex, appWidgetInfo, widgetId, true);
	}

	
    
	/**
	 * Builds a widget icon. Only when setIndex is true is it laid out at the slot and a new
	 * database row inserted. In both cases the indexes of all children are then written back from
	 * their stored x values.
	 */
	private void addItemToContainer(int index, AppWidgetProviderInfo appWidgetInfo, int widgetId, boolean setIndex) {
		FloatAppAndShortCutIcon icon = new FloatAppAndShortCutIcon(getContext());
		icon.setPackageName(appWidgetInfo.provider.getPackageName());
		icon.setServiceName(appWidgetInfo.provider.getClassName());
		icon.setImageDrawable(getWidgetIcon(appWidgetInfo.provider, appWidgetInfo.icon));
		icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		icon.setOnClickListener(this);
		icon.setOnLongClickListener(this);
		icon.setIconType(FloatAppAndShortCutIcon.FLOATWIDGET);
		icon.setWidgetId(widgetId);
		icon.setIndex(index);

		
		Point point = getCoorFromIndex(index);
		ViewGroup.LayoutParams params = new LayoutParams(mChildSize, mChildSize);
		
		if (setIndex) {
			icon.layout(point.x, point.y, point.x + mChildSize, point.y + mChildSize);
			icon.setLocationX(point.x);
			icon.setLocationY(point.y);
		}
		FavoriteDBHelper mHelper = new FavoriteDBHelper(this.getContext());
		SQLiteDatabase db = mHelper.getWritableDatabase();
		// Counted before this widget's own row is inserted. When it is exactly 2, the first
		// existing widget icon from the same package is told to draw its count.
		int count = mHelper.getCountForPackage(db, appWidgetInfo.provider.getPackageName());
		if(count == 2) {
			for (int i = 0 ;i< getChildCount(); i++) {
				FloatAppAndShortCutIcon iconchild = (FloatAppAndShortCutIcon) getChildAt(i);
				if(iconchild.getIconType() == FloatAppAndShortCutIcon.FLOATWIDGET) {
					if(iconchild.getPackageName().equals(appWidgetInfo.provider.getPackageName())) {
						   iconchild.setShouldDrawCount(true);
						   iconchild.invalidate();
						   break;
					}
				}
			}
			
		}
		// The new icon's hint is that same package count, which is also stored as widgetindex.
		icon.setHint(count);
		addView(icon, params);
		
		if (setIndex) {
			ContentValues contactValue = new ContentValues();
			contactValue.put("type", FloatAppAndShortCutIcon.FLOATWIDGET);
			contactValue.put("classname", appWidgetInfo.provider.getClassName());
			contactValue.put("packagename", appWidgetInfo.provider.getPackageName());
			contactValue.put("movable", 1);
			contactValue.put("listindex", index);
			contactValue.put("appWidgetId", widgetId);
			contactValue.put("widgetindex", count);
			//store db
			int id = mHelper.insert(db, contactValue);
			icon.setId(id);
		}
		db.close();
		mHelper.close();
		this.refreshIndex();
	}
	
	/**
	 * Puts a dragged icon back after a failed drop, at the last pointer x. Other icons whose right
	 * edge is at or past mExitX shift right one pitch, and the icon takes the leftmost freed x.
	 * With nothing to the right, it keeps the last-slot x that onDragExit gave it.
	 */
	public void onDropFail(FloatAppAndShortCutIcon dragIcon) {
		
		int mLeftLocationX = Integer.MAX_VALUE;
		int index = (mExitX - getPaddingLeft()) / (mChildPadding + mChildSize);
		for (int i = 0; i < getChildCount(); i++) {
			FloatAppAndShortCutIcon icon = (FloatAppAndShortCutIcon) getChildAt(i);
			if (icon == dragIcon) {
				continue;
			}
			if(mExitX <= icon.getLocationX() + mChildSize)
			{
				if (mLeftLocationX > icon.getLocationX()) {
					mLeftLocationX = icon.getLocationX();
				}
				
				// Here the threshold is five full pitches beyond mExitX, unlike the mChildSize * 5
				// + mChildPadding used in onDragEnter.
				if (icon.getLocationX() > (mExitX + ((mChildSize + mChildPadding ) * 5))) {					
					icon.relayoutToLocation(false, icon.getLocationX() + mChildSize + mChildPadding, icon.getLocationY());
				} else {
					icon.relayoutToLocation(true, icon.getLocationX() + mChildSize + mChildPadding, icon.getLocationY());
				}
			}
		}
		if (mLeftLocationX != Integer.MAX_VALUE) {
			 dragIcon.setLocationX(mLeftLocationX);
		}
		
		
		// Lays the icon out at once with its current size, then persists the indexes worked out
		// from the stored x values.
		dragIcon.layout(dragIcon.getLocationX(), dragIcon.getLocationY(), dragIcon.getLocationX() + dragIcon.getWidth(),  dragIcon.getLocationY() + dragIcon.getHeight());
		this.refreshIndex();
		
	}
	

	/**
	 * Adds an app dropped from the app menu as a floating-app icon at the given slot and inserts
	 * its row. Existing icons are not shifted here; onDragEnter opened the gap.
	 */
	private void addFloatAppToContainer(int index, PagedViewIcon pageViewIcon) {
		FloatAppAndShortCutIcon icon = new FloatAppAndShortCutIcon(getContext());
		ApplicationInfo appInfo = (ApplicationInfo) pageViewIcon.getTag();
		
		icon.setServiceName(appInfo.getComponentName().getClassName());
		icon.setPackageName(appInfo.getComponentName().getPackageName());
		// Element 1 of the relative compound drawables is the top drawable, which the menu icon
		// uses as its picture.
		icon.setImageDrawable(pageViewIcon.getCompoundDrawablesRelative()[1]);
		icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		icon.setOnClickListener(this);
		icon.setOnLongClickListener(this);
		icon.setIconType(FloatAppAndShortCutIcon.FLOATAPP);
		Point point = getCoorFromIndex(index);
		ViewGroup.LayoutParams params = new LayoutParams(mChildSize, mChildSize);
		icon.layout(point.x, point.y, point.x + mChildSize, point.y + mChildSize);
		icon.setLocationX(point.x);
		icon.setLocationY(point.y);
		icon.setIndex(index);
		addView(icon, params);
		ContentValues contactValue = new ContentValues();
		contactValue.put("type", FloatAppAndShortCutIcon.FLOATAPP);
		contactValue.put("packagename", appInfo.getComponentName().getPackageName());
		contactValue.put("classname", appInfo.getComponentName().getClassName());
		contactValue.put("movable", 1);
		contactValue.put("listindex", index);
		FavoriteDBHelper mHelper = new FavoriteDBHelper(this.getContext());
		SQLiteDatabase db = mHelper.getWritableDatabase();
		//store db
		int id = mHelper.insert(db, contactValue);
		icon.setId(id);
		db.close();
		mHelper.close();		
		this.refreshIndex();
	}
	
	/**
	 * Works out each child's index from its stored x and writes back only the ones that changed.
	 * Example: x 214, paddingLeft 10, pitch 68 gives (214 - 10) / 68 = 3.
	 */
	public void refreshIndex() {
		Log.v("refreshIndex", "refreshIndex");
		FavoriteDBHelper mHelper = new FavoriteDBHelper(getContext());
		SQLiteDatabase db = mHelper.getWritableDatabase();
		
		for (int i = 0; i < this.getChildCount(); i++) {
			FloatAppAndShortCutIcon icon = (FloatAppAndShortCutIcon) getChildAt(i);
			   int index = (icon.getLocationX() - getPaddingLeft()) / (mChildPadding + mChildSize);
			   if (index != icon.getIndex()) {
				   Log.v("refreshIndex", icon.getPackageName() + "," + index);
				   icon.setIndex(index);
				   mHelper.updateIndex(db, icon.getId(), index, icon.getPackageName(), icon.getClassName());
			   }
		}
		db.close();
		mHelper.close();
	}

	public void removeDataBase(String packagename, String classname) {
		FavoriteDBHelper mHelper = new FavoriteDBHelper(this.getContext());
		SQLiteDatabase db = mHelper.getWritableDatabase();
		db.close();
		mHelper.close();
	}

	
	/**
	 * The button is appended after all current children, with locationX -1 so onLayout places it
	 * by index. The parent check stops it from being added twice.
	 */
	public void addEditButton() {
		if (null == mEditButton) {
			mEditButton = new FloatAppAndShortCutIcon(getContext());
			mEditButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			mEditButton.setOnClickListener(this);
			mEditButton.setOnLongClickListener(this);
			mEditButton.setIconType(FloatAppAndShortCutIcon.EDIT_BUTTON);
			mEditButton.setLocationX(-1);
			mEditButton.setImageResource(R.drawable.ic_float_setting);
		}
		if (mEditButton.getParent() == null) {
			mEditButton.setLocationX(-1);
			mEditButton.setIndex(this.getChildCount());
			this.addView(mEditButton, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		}
	}
	
	/**
	 * mEditButton starts null, so addEditButton must have run at least once before this.
	 */
	public void removeEditButon() {
		if (mEditButton.getParent() == this) {
			mEditButton.setLocationX(-1);
			this.removeView(mEditButton);			
		}
	}

	/**
	 * Each child receives the angle truncated to an int.
	 */
	public void rolationChild(float degrees) {

		for (int i = 0; i < this.getChildCount(); i++) {
			FloatAppAndShortCutIcon icon = (FloatAppAndShortCutIcon) getChildAt(i);
			icon.rotationAnimation((int) degrees);
		}
	}
	
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}

	/**
	 * Removes every child whose component matches one of the given apps and deletes its row. The
	 * rest are then sorted by index and renumbered from 0. Example: indexes 0, 1, 2, 3 with 1
	 * removed become 0, 1, 2.
	 */
	public void removeApp(ArrayList<ApplicationInfo> info) {

		ArrayList<FloatAppAndShortCutIcon> appList = new ArrayList<FloatAppAndShortCutIcon>();
		
		for (int i = 0; i < this.getChildCount(); i++) {
			FloatAppAndShortCutIcon icon = (FloatAppAndShortCutIcon) getChildAt(i);
			appList.add(icon);
		}
		
		FavoriteDBHelper mHelper = new FavoriteDBHelper(getContext());
		SQLiteDatabase db = mHelper.getWritableDatabase();
		for (int j = 0; j < info.size(); j++) {
			ApplicationInfo dstApp = info.get(j);
			// i advances only when nothing was removed, because a removal shifts the next icon
			// into position i.
			for (int i = 0; i < appList.size();) {
				FloatAppAndShortCutIcon icon = appList.get(i);
				
				if (icon.getIconComponentName().compareTo(dstApp.getComponentName()) == 0) {
					this.removeView(icon);			
					appList.remove(icon);
					mHelper.deleteItem(db, icon.getId());
				} else {
					i++;
				}
			}
		}
		
		//sortlist
		Collections.sort(appList, new Comparator<FloatAppAndShortCutIcon>() {
			@Override
			public int compare(FloatAppAndShortCutIcon o1, FloatAppAndShortCutIcon o2) {
				return o1.getIndex() - o2.getIndex();
			}

		}); 
		
		for (int i = 0; i < appList.size(); i++) {
			FloatAppAndShortCutIcon icon = appList.get(i);
			if (icon.getIndex() != i) {
				icon.setIndex(i);
				// A locationX of -1 makes onLayout recompute the position from the new index.
				icon.setLocationX(-1);
				mHelper.updateIndex(db, icon.getId(), i, "", "");
			}
		}
		
		db.close();
		mHelper.close();

		this.requestLayout();

	}

	/**
	 * Rebuilds the children from prepared items, in list order, without touching the database.
	 * Stored locations are not set here.
	 */
	public void setList(ArrayList<ShortCutItem> result) {
		this.removeAllViews();
		
	   for(int i =0;i<result.size();i++) {
		   ShortCutItem pi = result.get(i);
		   FloatAppAndShortCutIcon icon = new FloatAppAndShortCutIcon(getContext());
			icon.setServiceName(pi.className);
			icon.setPackageName(pi.packageName);
			icon.setImageDrawable(pi.drawable);
			icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			icon.setOnClickListener(this);
			icon.setOnLongClickListener(this);
			icon.setIconType(pi.type);
			icon.setIndex(pi.index);
			icon.setMovable(pi.movable);
			icon.setId(pi.id);
			icon.setWidgetId(pi.widgetId);
			icon.setHint(pi.widgetHint);
			icon.setShouldDrawCount(pi.mShouldDraw);
			this.addView(icon, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
       }
		
	}
	
}
