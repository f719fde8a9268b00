package com.calrefen.android.plugin.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrefen.android.plugin.sdk.YuMeAssetType;
import com.calrefen.android.plugin.sdk.YuMeControlBarInfo;
import com.calrefen.android.plugin.sdk.YuMeImageInfo;
import com.calrefen.android.plugin.sdk.YuMeImageRegion;
import com.calrefen.android.plugin.sdk.YuMeOverlayType;
import com.calrefen.android.plugin.sdk.YuMePluginException;
import com.calrefen.android.plugin.sdk.YuMeTimerInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds and places the overlay views for one playback: zone overlays over the base asset, control
 * bar overlays in control bar slots, plus the timer text. reset() clears the state for the next
 * playback.
 */
final class OverlayManager
{

	// Cleared when the Calendar confirmation dialog cannot be shown.
	static boolean calendarDialogActive;

	private PlayHandler					playHandler		= null;
	private PlayController				playController	= null;

	private RelativeLayout				overlayLayout	= null;
	private RelativeLayout				extraLayout		= null;
	private RelativeLayout				timerLayout		= null;
	private FrameLayout					parentLayout	= null;

	/**
	 * Insertion order is kept: image overlays first, then timers, which sets the order of
	 * positioning and display. Null until the first overlay is added and after reset(); every
	 * reader checks for null.
	 */
	private volatile Map<Integer, Overlay> overlays = null;

	private Logger							logger						= Logger
																				.getInstance();

	private DeviceType						deviceType					= null;

	private int								statusBarAndTitleBarHeight	= 0;
	private CalendarDialogHolder				calendarDialog				= null;

	private boolean							hasZoneOverlay				= false;
	private boolean							hasControlBarOverlay		= false;
	private boolean							hasTopLeftControlBar		= false;

	// The highest position value of control bar overlays.
	// Used to decide whether bottom right control bar overlays
	// collide with the bottom left ones.
	private int								maxControlBarPosition		= 0;

	private String							timerTextString				= "";
	private int								timerTextColor				= Color.WHITE;

	private ArrayList<Integer>				positionSlots				= null;

	private int								playerWidth					= 0;
	private int								playerHeight				= 0;

	ControlBarView							controlBar					= null;
	private YuMeControlBarInfo				controlBarInfo				= null;

	/**
	 * Set once the timer text has been placed; cleared at the start of each setOverlaysVisible
	 * pass so the text follows the timer overlay.
	 */
	private boolean							timerTextPlaced				= false;

	/**
	 * Text sizes: 88/4 - 5 = 17 for television and tablet, 60/4 = 15 for phone.
	 */
	private int								timerTextSizeSmall			= 60;
	private int								timerTextSizeLarge			= 88;

	private Bitmap							moreInfoBitmap				= null;
	private Bitmap							timerBitmap					= null;

	// Single listener instance shared across all overlay ImageViews and extra
	// layout ImageViews.
	private View.OnTouchListener			touchListener				= new OverlayTouchListener();

	// ------------------------------------------------------------------------------

	public OverlayManager( PlayHandler playHandler, PlayController playController, FrameLayout parentLayout )
	{
		this.playHandler = playHandler;
		this.playController = playController;
		this.parentLayout = parentLayout;
	}

	// ------------------------------------------------------------------------------

	// Builds the overlays from the image and timer lists and creates their views.
	public final void setUp()
	{
		if (this.parentLayout == null)
		{
			return;
		}

		// Gather start-up data from engine.
		this.controlBarInfo = this.playHandler.getControlBarInfo();

		this.deviceType = this.playController.getDeviceType();

		// Needed to position the extra overlay views.

		this.statusBarAndTitleBarHeight = this.playController
				.getStatusBarAndTitleBarHeight();

		this.playerWidth = this.playController.getPlayerWidth();
		this.playerHeight = this.playController.getPlayerHeight();

		final List<YuMeImageInfo> overlaysList = this.playHandler
				.getImagesList();

		if (overlaysList != null)
		{
			final boolean bGotControlBar = (this.controlBarInfo != null);

			final int imageCount = overlaysList.size();
			for (int i = 0; i < imageCount; i++)
			{
				final YuMeImageInfo imageInfo = overlaysList.get( i );
				if (imageInfo != null)
				{
					Overlay overlay = null;
					if (imageInfo.eType == YuMeOverlayType.CONTROL_BAR_OVERLAY)
					{
						// If we don't have a control bar, ignore any control bar
						// overlays provided.

						if (bGotControlBar)
						{
							overlay = new Overlay();

							overlay.init( imageInfo, OverlayKind.CONTROLBAR_OVERLAY );

							overlay.showRequested = imageInfo.bIsVisibleAtStart;

							this.hasControlBarOverlay = true;

							// Only bottom-left image positions raise the maximum; timers raise it
							// whatever their region.
							if (imageInfo.eRegion == YuMeImageRegion.BOTTOM_LEFT)
							{
								if (imageInfo.positionInRegion > this.maxControlBarPosition)
									this.maxControlBarPosition = imageInfo.positionInRegion;
							}
							else if (imageInfo.eRegion == YuMeImageRegion.TOP_LEFT)
								this.hasTopLeftControlBar = true;
						}
					}
					else if (imageInfo.eType == YuMeOverlayType.ZONE_OVERLAY)
					{
						// If the parent layout size is not set up correctly, do
						// not display this overlay because we won't be able to set-up
						// the layout parameters correctly.

						if ((this.playerWidth <= 0) || (this.playerHeight <= 0))
						{
							this.logger.error( "Zone Overlay: '"
									+ StringUtils.shortName( imageInfo.imageURL )
									+ "' cannot be " +
									"displayed due to invalid Parent View size." );
							continue;
						}

						overlay = new Overlay();

						overlay.init( imageInfo, OverlayKind.ZONE_OVERLAY );

						overlay.showRequested = imageInfo.bIsVisibleAtStart;

						this.hasZoneOverlay = true;
					}

					if (overlay != null)
					{
						if (this.overlays == null)
							this.overlays = new LinkedHashMap<Integer, Overlay>();

						// A later entry with the same id replaces an earlier one; timer ids share
						// this key space.
						this.overlays.put( imageInfo.imageID, overlay );
					}
				}
			}
		}

		// Also treat timers in this way.
		addTimerOverlays();

		// ......................................................................

		if ((this.overlays != null) && (this.overlays.size() == 0))
		{
			// We have no overlays to be displayed, so terminate.

			this.overlays = null;
			return;
		}

		// We are going to add the overlays.
		// Grab a reference to the context provider.

		final Context context = PlayController.getContext();

		// Without a context no layouts are made, but displayOverlays still runs.
		if (context != null)
		{
			// Only create the overlay layout if we have zone overlays.
			if (this.hasZoneOverlay)
			{
				this.overlayLayout = new RelativeLayout( context );

				if (this.overlayLayout == null)
				{
					// failure, display overlays anyway
					displayOverlays();
					return;
				}

				// Add one ImageView per zone overlay to the overlay layout.
				addZoneImageViews();

				parentLayout.addView( this.overlayLayout );
			}

			// The controlbar requires some special set-up, but only if we have
			// a controlbar.
			if ((this.hasControlBarOverlay) && (this.controlBarInfo != null))
			{
				this.controlBar = new ControlBarView( this.playController,
						this.controlBarInfo );

				// If we actually have a control bar, then size the layouts.
				if (this.controlBar.init())
				{
					resizeLayouts();
				}
			}
			else
			{
				// There is no controlbar, so size the layouts right now.

				resizeLayouts();
			}
		}

		// Add any images to our shiny new layouts.
		displayOverlays();
	}

	// ------------------------------------------------------------------------------

	private void addTimerOverlays()
	{
		final List<YuMeTimerInfo> timerList = (this.playHandler.adInfo != null)
				? this.playHandler.adInfo.timersList : null;

		if (timerList != null)
		{
			Overlay timerOverlay = null;

			final int timerCount = timerList.size();
			for (int i = 0; i < timerCount; i++)
			{
				final YuMeTimerInfo timerInfo = timerList.get( i );
				if (timerInfo != null)
				{
					timerOverlay = null;
					if (timerInfo.eType == YuMeOverlayType.CONTROL_BAR_OVERLAY)
					{
						// Unlike image overlays, control bar timers are kept even without control
						// bar info.
						timerOverlay = new Overlay();

						timerOverlay.init( timerInfo, OverlayKind.CONTROLBAR_OVERLAY );

						timerOverlay.showRequested = timerInfo.bIsVisibleAtStart;

						this.hasControlBarOverlay = true;

						if (timerInfo.positionInRegion > this.maxControlBarPosition)
							this.maxControlBarPosition = timerInfo.positionInRegion;
					}
					else if (timerInfo.eType == YuMeOverlayType.ZONE_OVERLAY)
					{
						// If the parent layout size is not set up correctly, do
						// not display this overlay because we won't be able to set-up
						// the layout parameters correctly.

						if ((this.playerWidth <= 0) || (this.playerHeight <= 0))
						{
							this.logger.error( "Zone Overlay (Timer): '"
									+ StringUtils.shortName( timerInfo.backgroundImgURL )
									+ "' cannot be " +
									"displayed due to invalid Player size." );
							continue;
						}

						timerOverlay = new Overlay();

						timerOverlay.init( timerInfo, OverlayKind.ZONE_OVERLAY );

						timerOverlay.showRequested = timerInfo.bIsVisibleAtStart;

						this.hasZoneOverlay = true;
					}

					if (timerOverlay != null)
					{
						if (this.overlays == null)
							this.overlays = new LinkedHashMap<Integer, Overlay>();

						this.overlays.put( timerInfo.timerID, timerOverlay );
					}
				}
			}
		}
	}

	// ------------------------------------------------------------------------------

	private void resizeLayouts()
	{
		// Size the overlay layout to the player and let the ControlBar
		// update its own layout.
		
		// In case there is already a healthy layout set up,
		// just change the width and height params.

		if (this.overlayLayout != null)
		{
			ViewGroup.LayoutParams params = this.overlayLayout.getLayoutParams();

			if (params != null) { 
				 params.width = this.playerWidth;
				 params.height = this.playerHeight;
			} else {  
				params = new ViewGroup.LayoutParams( this.playerWidth,
						this.playerHeight );
			}

			this.overlayLayout.setLayoutParams( params );
		}

		if (this.controlBar != null)
			this.controlBar.updateLayout();
	}

	// ------------------------------------------------------------------------------

	public final void refreshControlBarOverlays()
	{
		if (!this.hasControlBarOverlay)
			return;

		if (this.controlBar != null)
			this.controlBar.updateLayout();

		if (this.extraLayout != null)
			updateExtraLayout();

		// Re-position all control bar overlays.
		setOverlaysVisible( true );
	}

	// ------------------------------------------------------------------------------

	private void displayOverlays()
	{
		if (this.overlays == null)
			return;

		for (Map.Entry<Integer, Overlay> entry : this.overlays.entrySet())
		{
			Overlay overlay = entry.getValue();

			if (overlay != null)
			{
				final OverlayConfig config = overlay.getConfig();

				// Create the view for this overlay.

				final ImageView view = createOverlayView( overlay, false );

				if ((view != null) && (overlay != null))
				{
					overlay.setView( view );

					// Set the correct view layout parameters.

					if (overlay.isLoaded())
					{
						// A valid image has been created, so position this
						// either zone overlay or a controlbar overlay.

						final int vwidth = overlay.getWidth();
						final int vheight = overlay.getHeight();

						if (config.kind == OverlayKind.ZONE_OVERLAY)
							positionZoneOverlay( overlay, vwidth, vheight );
						else if (config.kind == OverlayKind.CONTROLBAR_OVERLAY)
							positionControlBarOverlay( overlay );
					}

					// The extra view is created even without a control bar, but it is only
					// attached when the extra layout exists.
					if (config.hasExtraView)
					{
						ImageView extraImageView = createOverlayView(
								overlay, true );

						overlay.setExtraView( extraImageView );

						syncExtraLayoutParams( overlay );

						// Make sure we have an extra placement layout for any extra
						// overlays at the control bar.

						if ((this.controlBar != null) && (this.extraLayout == null))
						{
							// Created once, on the first overlay with an extra view, and only when
							// a control bar exists.
							this.extraLayout = new RelativeLayout(
									PlayController.getContext() );

							if (this.extraLayout != null)
							{
								// Set the bounds of the layout to that of the
								// controlbar base layout so that the same
								// coordinate system is shared.

								updateExtraLayout();
							}
						}
					}
				}
			}
		}
	}

	// ------------------------------------------------------------------------------

	private ImageView createOverlayView( Overlay overlay, boolean bIsExtra )
	{
		final OverlayConfig config = overlay.getConfig();

		if (config == null)
		{
			return null;
		}

		ImageView view = null;

		try
		{
			// For 'extra' overlays, remote data is not downloaded again.

			String url = config.url;
			String contentType = config.contentType;
			Bitmap bitmap = null;
			ImageView newView;

			// GIF content gets a GifImageView because startGifDecoding and stopGifAnimation cast
			// the overlay views to GifImageView.
			if ((contentType != null) && (contentType
					.equals( "image/gif" )))
				newView = new GifImageView( PlayController.getContext() );
			else
				newView = new ImageView( PlayController.getContext() );

			newView.setScaleType( ImageView.ScaleType.CENTER_INSIDE );
			// The view id is the config id; onOverlayClicked reports view.getId(), so this is the
			// id the click event carries.
			newView.setId( config.id );

			if (config.clickable)
				newView.setOnTouchListener( this.touchListener );

			// A remote image is downloaded by the HTTP Module.
			// Otherwise the image comes from a local file or,
			// without a url, from a bundled asset.

			if ((url != null) && (!StringUtils.isLocalPath( url )))
			{
				// Only the base view starts a download; the result comes back through
				// handleMessage, matched by url, and is applied to both the base and the extra
				// view.
				if (!bIsExtra)
					PlayController.httpModule.download( url, this );
			}
			else
			{
				if (url == null)
				{
					// Without a url, use the bundled timer or 'more info' image.

					if (config.isTimer)
					{
						// The bundled bitmaps are decoded once and shared by every timer or 'more
						// info' overlay; reset() does not clear them.
						if (this.timerBitmap == null)
						{
							this.logger.info(
									"Getting Timer Image Data from Local Asset." );
							this.timerBitmap = BitmapFactory.decodeStream(
									getClass().getResourceAsStream(
											"timer.png" ) );
						}

						bitmap = this.timerBitmap;
					}
					else
					{
						if (this.moreInfoBitmap == null)
						{
							this.logger.info(
									"Getting MoreInfo Image Data from Local Asset." );
							this.moreInfoBitmap = BitmapFactory.decodeStream(
									getClass().getResourceAsStream(
											"more_info.png" ) );
						}

						bitmap = this.moreInfoBitmap;
					}

				}
				else
				{
					// Otherwise url is pointing at a local location.
					// Load the bitmap data from this file.
					String path = StringUtils.toLocalPath( url );

					// If decoding fails the bitmap is null, the overlay stays not loaded and
					// displayOverlay will skip it.
					bitmap = BitmapFactory.decodeFile( path );
				}

				if (bitmap != null)
				{
					newView.setImageBitmap( bitmap );

					int vwidth = bitmap.getWidth();
					int vheight = bitmap.getHeight();

					// The size to be used for the dimensions of ZONE overlay.
					overlay.setLoaded( true );
					overlay.setDisplayed( false );
					overlay.setWidth( vwidth );
					overlay.setHeight( vheight );

					// This is a local image, so mark it as cached.
					overlay.cached = true;
				}
			}

			view = newView;
		}
		catch (Exception e)
		{
			if (!bIsExtra)
				this.logger.error( "Exception creating ImageView." );
			else
				this.logger.error( "Exception creating Extra Overlay ImageView." );

			e.printStackTrace();
		}

		return view;
	}

	// ------------------------------------------------------------------------------

	public final void onPlayerResized()
	{
		// Re-reads the player size, resizes the layouts and re-positions
		// the overlays and the control bar.

		try
		{
			this.playerWidth = this.playController.getPlayerWidth();
			this.playerHeight = this.playController.getPlayerHeight();

			// In case there is already a healthy layout set up,
			// just change the width and height params.
			resizeLayouts();

			// Re-position all overlays based on their last state.
			setOverlaysVisible( false );
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// ------------------------------------------------------------------------------

	final void setOverlaysVisible( boolean bForControlBar )
	{
		// Just re-establish suitable layout parameters for all overlays.
		// When bForControlBar is true, zone overlays are not re-positioned.

		if (this.overlays == null)
			return;
		
		timerTextPlaced = false;

		for (Map.Entry<Integer, Overlay> entry : this.overlays.entrySet())
		{
			Overlay overlay = entry.getValue();

			if (overlay != null)
			{
				final ImageView view = overlay.getView();
				final OverlayConfig config = overlay.getConfig();

				// Overlays without a view are skipped, including their visibility.
				if (view == null)
					continue;

				// Set the correct view layout parameters.

				if ((config.kind == OverlayKind.ZONE_OVERLAY) && !bForControlBar)
				{
					int vwidth = overlay.getWidth();
					int vheight = overlay.getHeight();

					positionZoneOverlay( overlay, vwidth, vheight );
				}

				if (config.kind == OverlayKind.CONTROLBAR_OVERLAY)
					positionControlBarOverlay( overlay );

				// If we have an extra view for this overlay also, set it
				// accordingly.
				syncExtraLayoutParams( overlay );

				if (overlay.visible)
					view.setVisibility( View.VISIBLE );
				else
					view.setVisibility( View.INVISIBLE );
			}
		}
	}

	// ------------------------------------------------------------------------------

	private void positionZoneOverlay( Overlay overlay, int iwidth, int iheight )
	{
		// Calculate the correct placement of the view based on its configuration
		// parameters.

		if (overlay == null)
			return;

		OverlayConfig config = overlay.getConfig();

		if (config == null)
			return;

		// Do not do anything if the overlay is not a zone overlay.
		if (!this.hasZoneOverlay)
			return;
		if (config.kind != OverlayKind.ZONE_OVERLAY)
			return;

		ImageView view = overlay.getView();

		if (view == null)
			return;

		// ......................................................................

		int rwidth = this.playHandler.baseAssetDisplayWidth;
		int rheight = this.playHandler.baseAssetDisplayHeight;

		// Only both being zero stops here; a single zero dimension still goes on and yields
		// zero-sized percentage results.
		if ((rwidth == 0) && (rheight == 0))
		{
			// No base asset display size is set up, so the overlay
			// cannot be placed.

			return;
		}

		// ......................................................................

		int width = (config.widthPercent * rwidth) / 100;
		int height = (config.heightPercent * rheight) / 100;

		int anchorx = (rwidth * config.xPercent) / 100;
		int anchory = (rheight * config.yPercent) / 100;

		// If we have a custom set up width and height,
		// then we want to use that exactly as a fixed %-size, rather than
		// the actual overlay image size.

		if ((width > 0) && (height > 0))
		{
			// Force the pre-set dimension onto the layout parameters.

			iwidth = width;
			iheight = height;
		}
		else
		{
			// Without a pre-set size, the image size is scaled by the
			// base asset width scale unless the base asset is a video.

			if (this.playHandler.adInfo
					.eBaseAssetType != YuMeAssetType.VIDEO)
			{
				iwidth = (int) ((double) iwidth
						* this.playHandler.baseAssetWidthScale);
				iheight = (int) ((double) iheight
						* this.playHandler.baseAssetWidthScale);
			}
		}

		OverlayConfig oconfig = overlay.getConfig();

		if (oconfig == null)
			return;

		ImageView imageView = overlay.getView();

		if (imageView == null)
			return;

		int rvwidth = this.playHandler.baseAssetDisplayWidth;
		int rvheight = this.playHandler.baseAssetDisplayHeight;

		// Anchors are never negative.
		if ((anchorx == 0) || (anchorx < 0) || (anchorx <= 0))
			anchorx = 0;
		if ((anchory == 0) || (anchory < 0) || (anchory <= 0))
			anchory = 0;
		
		// Check that the anchor points would make the image go off the bottom
		// or right of the visible base asset area.
		// If so, will force to not go off the edges.
		// If this cannot be helped at all we will cut the off the part
		// of the image off the edge of the base asset bounds.

		if (anchorx + iwidth > rvwidth)
		{
			final int newanchorx = anchorx
					- ((anchorx + iwidth) - rvwidth);

			if (newanchorx < 0)
			{
				// The image is too wide to position properly,
				// so cut out part of the image instead.
				iwidth = iwidth
						- ((anchorx + iwidth) - rvwidth);
			}
			else
				// We can slide the image left and keep it inside
				// the boundary.
				anchorx = newanchorx;
		}

		if (anchory + iheight > rvheight)
		{
			final int newanchory = anchory - ((anchory + iheight)
					- rvheight);

			if (newanchory < 0)
			{
				// The image is too tall to position properly,
				// so cut out part of the image instead.
				iheight = iheight
						- ((anchory + iheight) - rvheight);
			}
			else
				anchory = newanchory;
		}

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView
				.getLayoutParams();

		if (params == null)
			params = new RelativeLayout.LayoutParams( iwidth, iheight );
		else
		{
			params.width = iwidth;
			params.height = iheight;
		}

		if (params != null)
		{
			// The anchor is relative to the displayed base asset, so the base asset origin is
			// added to reach layout coordinates.
			params.setMargins( this.playHandler.baseAssetX + anchorx,
					this.playHandler.baseAssetY + anchory,
					0, 0 );
			
			imageView.setLayoutParams( params );
		}

		// Now if this is the special 'timer' overlay, and it is not already
		// initialized, create the text on top of it.

		if ((oconfig.isTimer)
				&& (this.playController.mediaKind == MediaKind.IMAGE)
				&& !this.timerTextPlaced )
		{
			ensureTimerLayout();
			ensureTimerText(false);

			imageView.setBackgroundColor( Color.WHITE );

			// Make the text content appear in the right place.
			if (this.timerText != null)
			{
				// Black text on the white background set above overrides the white set by
				// ensureTimerText(false).
				timerText.setTextColor( Color.BLACK );

				positionTimerText(
						anchorx + this.playHandler.baseAssetX,
						anchory + this.playHandler.baseAssetY,
						iwidth, iheight, oconfig.kind );
				
				this.timerTextPlaced = true;
			}
		}	
	}

	// ------------------------------------------------------------------------------

	private void positionControlBarOverlay( Overlay overlay )
	{
		// This function positions the correct controlbar overlay icon.
		// The overlay positions are determined by the position targetted
		// by the positionInRegion parameter from the configuration info.
		// Horizontal shift = (spacing * slot) + (width * (slot - 1)),
		// measured from the aligned edge.

		if (overlay == null)
			return;

		OverlayConfig config = overlay.getConfig();

		if (config == null)
			return;

		// Do not do anything if the overlay is not a controlbar overlay.
		if (!this.hasControlBarOverlay)
			return;
		if (this.controlBar == null)
			return;
		if (config.kind != OverlayKind.CONTROLBAR_OVERLAY)
			return;

		ImageView view = overlay.getView();

		if (view == null)
			return;

		// ......................................................................

		// Obtain the control bar's width.

		final int controlBarWidth = this.controlBar.baseLayout.getLayoutParams().width;

		int vwidth = config.width;
		int vheight = config.height;

		int top = 0;
		int left = 0;

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view
				.getLayoutParams();

		if (params == null)
			params = new RelativeLayout.LayoutParams( vwidth, vheight );

		if (params != null)
		{
			if (config.region == OverlayAlignment.TOP_LEFT)
			{
				// A position outside 1..3 gives -1; then no rule or margin is set, but the params
				// are still applied below.
				final int slotIndex = getSlotIndex(
						config.positionInRegion, config.region );

				if (slotIndex != -1)
				{
					params.addRule( RelativeLayout.ALIGN_LEFT, -1 );
					left = (this.controlBar.spacing * slotIndex)
							+ (slotIndex - 1) * vwidth;

					params.setMargins(left, top, 0, 0);
				}
			}
			else if (config.region == OverlayAlignment.TOP_RIGHT)
			{
				final int slotIndex = getSlotIndex(
						config.positionInRegion, config.region );

				if (slotIndex != -1)
				{
					params.addRule( RelativeLayout.ALIGN_RIGHT, -1 );
					left = controlBarWidth
							- (slotIndex * (this.controlBar.spacing + vwidth));
					params.setMargins(left, top, 0, 0);

					// Top right will only be displayed if the top left is not intersecting
					// with it...

					if (this.hasTopLeftControlBar)
					{
						// Calculate the width of the topleft control bar.

						final int control_bar_length = getControlBarWidth();

						final int elementSpacing = this.playHandler
								.getControlBarInfo().elementSpacing;

						// Example: top-left overlay width 40, element spacing 10 gives maxStartPos
						// 60; a right overlay at left 300 stays visible, one at left 50 is hidden.
						final int maxStartPos = (control_bar_length
								+ (elementSpacing * 2));

						overlay.visible = true;

						if (left < maxStartPos)
						{
							// We would intersect with the control bar placed
							// at top left. Force this overlay's icon to
							// become invisible.

							overlay.visible = false;
						}
					}
				}
			}
			else if (config.region == OverlayAlignment.BOTTOM_LEFT)
			{
				final int slotIndex = getSlotIndex(
						config.positionInRegion, config.region );

				if (slotIndex != -1)
				{
					params.addRule( RelativeLayout.ALIGN_LEFT, -1 );
					left = (this.controlBar.spacing * slotIndex)
							+ (slotIndex - 1) * vwidth;
					params.setMargins(left, top, 0, 0);
				}
			}
			else if (config.region == OverlayAlignment.BOTTOM_RIGHT)
			{
				final int slotIndex = getSlotIndex(
						config.positionInRegion, config.region );

				if (slotIndex != -1)
				{
					params.addRule( RelativeLayout.ALIGN_RIGHT, -1 );
					left = controlBarWidth
							- (slotIndex * (this.controlBar.spacing + vwidth));
					params.setMargins(left, top, 0, 0);

					// BOTTOM_RIGHT will only be displayed
					// if the bottom left overlays are not intersecting with it...

					int maxStartPos = 0;
					if (this.maxControlBarPosition != 0)
					{
						maxStartPos = (this.maxControlBarPosition
								* this.playHandler.getControlBarInfo().height)
								+ ((this.maxControlBarPosition + 1)
										* this.playHandler.getControlBarInfo()
												.elementSpacing);
					}

					overlay.visible = true;

					if (left < maxStartPos)
					{
						overlay.visible = false;
					}
				}
			}

			// Special case:
			// Setup for timer layout.

			if ((config.isTimer)
					&& !this.timerTextPlaced )
			{
				this.timerTextColor = config.textColor;

				ensureTimerLayout();
				ensureTimerText(true);

				// Make the text content appear in the right place.
				positionTimerText( left, top, vwidth, vheight,
						config.kind );
			}

			// Params are applied even when no slot was found.
			view.setLayoutParams( params );
		}
	}

	// ------------------------------------------------------------------------------

	private void updateExtraLayout()
	{
		if (this.extraLayout == null)
			return;

		RelativeLayout controlParentLayout = this.controlBar.baseLayout;

		if (controlParentLayout == null)
			return;

		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.extraLayout
				.getLayoutParams();

		// Force the layout to have the same size as the ControlBar's
		// base layout.
		if (params == null)
			params = new FrameLayout.LayoutParams(
					controlParentLayout.getLayoutParams().width,
					controlParentLayout.getLayoutParams().height );
		else
		{
			params.width = controlParentLayout.getLayoutParams().width;
			params.height = controlParentLayout.getLayoutParams().height;
		}

		this.extraLayout.setLayoutParams( params );
	}

	// ------------------------------------------------------------------------------

	private void syncExtraLayoutParams( Overlay overlay )
	{
		// Handle 'extra' size for overlays that have a viewable
		// tap icon in the controlbar.

		ImageView baseView = overlay.getView();
		ImageView extraView = overlay.getExtraView();

		if ((baseView == null) || (extraView == null))
			return;

		// Copy the LayoutParams of the 'extra' from the existing baseView,
		// with the top margin adjusted to the display size.
		// This has to account for TitleBar and StatusBar offsets.

		int vwidth = this.playController.getDisplayWidth();

		int vheight = this.playController.getDisplayHeight();

		RelativeLayout.LayoutParams baseParams = (RelativeLayout.LayoutParams) baseView
				.getLayoutParams();

		if (baseParams != null)
		{
			// The MarginLayoutParams constructor carries width, height and margins from the base
			// view; only the top margin is then replaced.
			RelativeLayout.LayoutParams extraParams = new RelativeLayout.LayoutParams(
					(ViewGroup.MarginLayoutParams) baseParams );

			// Depending on the orientation, we use different dimensions to base the
			// top margin of the extra view on.

			final String orientationStr = this.playController.getOrientation();

			if (orientationStr != null)
			{
				if (orientationStr.equals( "PORTRAIT" ))
					extraParams.topMargin = vheight - this.statusBarAndTitleBarHeight
							- this.controlBar.buttonSize;
				else if (orientationStr.equals( "LANDSCAPE" ))
					extraParams.topMargin = vwidth - this.statusBarAndTitleBarHeight
							- this.controlBar.buttonSize;
			}
			extraView.setLayoutParams( extraParams );
		}
	}

	// ------------------------------------------------------------------------------

	private int getSlotIndex( int controlBarPosition, OverlayAlignment alignment )
	{
		if (this.positionSlots == null)
		{
			this.positionSlots = new ArrayList<Integer>();

			if (this.positionSlots == null)
				return -1;
		}
		else
			this.positionSlots.clear();

		// Create this slot order.

		this.positionSlots.add( 0, 1 );
		this.positionSlots.add( 1, 2 );
		this.positionSlots.add( 2, 3 );

		if ((alignment == OverlayAlignment.TOP_LEFT)
				|| (alignment == OverlayAlignment.BOTTOM_LEFT))
		{
			// Sort in ascending order.
			Collections.sort( this.positionSlots );
		}
		else if ((alignment == OverlayAlignment.TOP_RIGHT)
				|| (alignment == OverlayAlignment.BOTTOM_RIGHT))
		{
			// Sort in descending order.
			Collections.sort( this.positionSlots,
					Collections
							.reverseOrder() );
		}

		// ......................................................................

		// Now find what order position the controlbar position was found in
		// and return that index number.
		// The index should be one-based (not 0!)

		int slotIndex = -1;

		final int slotArrayLength = this.positionSlots.size();

		for (int i = 0; i < slotArrayLength; i++)
		{
			// The Integer is unboxed here, so values are compared, not references.
			if (this.positionSlots.get( i ) == controlBarPosition)
			{
				// The +1 is to make the index one-based as required.
				slotIndex = i + 1;
				break;
			}
		}

		return slotIndex;
	}

	// ------------------------------------------------------------------------------
	// Timer Text overlay implementation.
	// ------------------------------------------------------------------------------

	private TextView	timerText	= null;

	// ------------------------------------------------------------------------------

	private void ensureTimerLayout()
	{
		// Make sure we have one.
		if (this.timerLayout == null)
		{
			// Not yet created. Create a layout to hold the timer text.

			this.timerLayout = new RelativeLayout( PlayController.getContext() );

			if (this.timerLayout != null)
			{
				// The layout fills its parent; the text is placed
				// within it by margins.

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT );

				this.timerLayout.setLayoutParams( params );

				if (this.hasControlBarOverlay)
				{
					this.timerLayout.setGravity( Gravity.CENTER_VERTICAL );
					this.controlBar.addTimerLayout( this.timerLayout );

				}
				else // Else we have to put it in the main layout group.
				{
					this.parentLayout.addView( this.timerLayout );
					this.parentLayout.bringChildToFront( this.timerLayout );
				}
			}
		}
	}

	// ------------------------------------------------------------------------------

	private void ensureTimerText( boolean bUseControlBarColour )
	{
		if (this.timerText == null)
		{
			// Create the text view.
			this.timerText = new TextView( PlayController.getContext() );

			if (this.timerText != null)
			{
				this.timerText.setText( this.timerTextString );

				if (!bUseControlBarColour)
					this.timerText.setTextColor( Color.WHITE );
				else
					this.timerText.setTextColor( this.timerTextColor );

				if (this.deviceType == DeviceType.TELEVISION)
					this.timerText
							.setTextSize( (this.timerTextSizeLarge / 4) - 5 );
				else if (this.deviceType == DeviceType.TABLET)
					this.timerText
							.setTextSize( (this.timerTextSizeLarge / 4) - 5 );
				else if (this.deviceType == DeviceType.PHONE)
					this.timerText.setTextSize( this.timerTextSizeSmall / 4 );

				this.timerText.setTypeface( null, Typeface.BOLD );

				// Finally put this text into the correct layout.

				this.timerLayout.addView( this.timerText );
			}
		}
	}

	// ------------------------------------------------------------------------------

	private void positionTimerText( int xpos, int ypos, int regionWidth,
			int regionHeight, OverlayKind overlayKind )
	{

		// Set its default size.

		if (this.timerText == null)
			return;

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.timerText
				.getLayoutParams();

		// Existing params are reused, so the size chosen at first placement is kept.
		if (params == null)
		{
			if (overlayKind == OverlayKind.ZONE_OVERLAY)
				params = new RelativeLayout.LayoutParams( 
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT );
			else if (overlayKind == OverlayKind.CONTROLBAR_OVERLAY) 
				// the text area has the size of a control bar button
				params = new RelativeLayout.LayoutParams(
						this.controlBar.buttonSize, this.controlBar.buttonSize );
		}

		if (params != null)
		{
			// Margin Layout parameters MUST be positive... so correct if not!
			int drawLeft = (xpos + ((regionWidth / 2) - 15));
			int drawTop = (ypos + ((regionHeight / 2) - 15));

			if (drawTop < 0)
				drawTop = 0;
			if (drawLeft < 0)
				drawLeft = 0;

			// Relative to parent edges, centralise the layout.
			if (overlayKind == OverlayKind.ZONE_OVERLAY)
			{
				params.setMargins( drawLeft, drawTop, 0, 0 );
			}
			else if (overlayKind == OverlayKind.CONTROLBAR_OVERLAY )
			{
				params.setMargins( drawLeft, 0, 0, 0 );
			}

			this.timerText.setGravity( Gravity.CENTER_VERTICAL );

			this.timerText.setLayoutParams( params );
		}
	}

	// ------------------------------------------------------------------------------

	final boolean updateTimerText( String fullText )
	{
		// Returns false when no timer text has been created.

		if (this.timerText == null)
			return false;

		this.timerText.setText( fullText );
		this.timerText.setVisibility( View.VISIBLE );

		return true;
	}

	// ------------------------------------------------------------------------------

	static void onOverlayClicked( View view )
	{
		// Report the click on the overlay with this view's id.
		final int id = view.getId();

		try
		{
			YuMePlayerInterfaceImpl.pluginPlayerInterface.YuMePluginPlayer_ClickEventOccured( id );
		}
		catch (YuMePluginException e)
		{
			e.printStackTrace();
		}

		(new Thread( new ResetFlagTask() )).start();
	}

	// ------------------------------------------------------------------------------

	public final synchronized void showOverlay( int id )
	{
		// Find the overlay with the correct id. If it exists, flag it
		// as requested and display it.

		try
		{
			Overlay overlay = getOverlay( id );

			if (overlay != null)
			{
				// Set the flag in case a display only occurs later.
				overlay.showRequested = true;

				displayOverlay( overlay );
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Adds a loaded overlay's view to its layout; the displayed flag makes repeated calls do
	 * nothing until hideOverlay clears it.
	 */
	private void displayOverlay( Overlay overlay )
	{
		if (!overlay.isLoaded())
			return;

		final OverlayConfig config = overlay.getConfig();

		if (config == null)
			return;
		if (overlay.isDisplayed())
			return; // Already added.

		if (config.kind == OverlayKind.ZONE_OVERLAY)
		{
			final ImageView view = overlay.getView();

			if (view != null)
			{
				this.logger.info( "Displaying Overlay: " + StringUtils.shortName( config.url )
						+ ", Id: " + config.id );

				// The view is inserted at the configured layer index within the overlay layout.
				this.overlayLayout.addView( view,
						overlay.getConfig().layerIndex );

				// Unless overlays are kept behind, the overlay layout is raised above its siblings
				// each time a zone overlay is shown.
				if (!PlayController.settings.keepOverlayBehind)
					this.parentLayout.bringChildToFront( this.overlayLayout );
			}
		}
		else if ((config.kind == OverlayKind.CONTROLBAR_OVERLAY)
				&& (this.controlBar != null))
		{
			final String contentType = config.contentType;

			// If necessary, start the decoding thread...
			if ((contentType != null) && (contentType
					.equals( "image/gif" )))
				startGifDecoding( overlay, false );

			this.controlBar.addOverlay( overlay );

			final ImageView extraImageView = overlay.getExtraView();

			if ((extraImageView != null) && (this.extraLayout != null))
			{
				this.logger.info( "Displaying Extra Overlay: "
						+ StringUtils.shortName( config.url ) + ", Id: " + config.id );

				if ((contentType != null) && (contentType
						.equals( "image/gif" )))
					startGifDecoding( overlay, true );

				this.extraLayout.addView( extraImageView );

				final FrameLayout fadeLayout = this.controlBar.fadeLayout;

				// The extra layout is shared, so only the first extra view puts it in place.
				if ((fadeLayout != null) && (this.extraLayout.getParent() == null))
					fadeLayout.addView( this.extraLayout );
			}
		}

		overlay.setDisplayed( true );
	}

	// ------------------------------------------------------------------------------

	final void displayPendingOverlays()
	{
		// Display every overlay whose configuration marks it as visible.

		if (this.overlays == null)
			return;

		for (Map.Entry<Integer, Overlay> entry : this.overlays.entrySet())
		{
			Overlay overlay = entry.getValue();

			if ((overlay != null) && (overlay.getConfig().visibleAtStart))
				displayOverlay( overlay );
		}
	}

	// ------------------------------------------------------------------------------

	public final synchronized void hideOverlay( int id )
	{
		// Find the overlay with the correct id. If it exists, we want to
		// remove it from the overlay view group (but keep our bitmap).

		try
		{
			Overlay overlay = getOverlay( id );

			if (overlay == null)
				return;

			overlay.hideRequested = true;
			final OverlayConfig config = overlay.getConfig();

			if (config == null)
				return;

			if (config.kind == OverlayKind.ZONE_OVERLAY)
			{
				final ImageView view = overlay.getView();

				if (view != null)
				{
					this.logger.info( "Removing Overlay: "
							+ StringUtils.shortName( config.url ) + ", Id: "
							+ config.id );

					this.overlayLayout.removeView( view );
				}
			}
			else if ((config.kind == OverlayKind.CONTROLBAR_OVERLAY)
					&& (this.controlBar != null))
			{
				final String contentType = config.contentType;

				// If necessary, stop the decoding thread...
				if ((contentType != null) && (contentType
						.equals( "image/gif" )))
					stopGifAnimation( overlay );

				this.controlBar.removeOverlay( overlay );

				final ImageView extraImageView = overlay.getExtraView();

				if ((extraImageView != null) && (this.extraLayout != null))
				{
					this.logger.info( "Removing Extra Overlay: "
							+ StringUtils.shortName( config.url ) + ", Id: "
							+ config.id );

					this.extraLayout.removeView( extraImageView );

					// Other overlays' extra views may still be shown in the shared layout.
					if (this.extraLayout.getChildCount() == 0)
						this.controlBar.fadeLayout.removeView( this.extraLayout );
				}
			}

			overlay.setDisplayed( false );
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// ------------------------------------------------------------------------------

	final void reset()
	{
		// Close down the controller and free up any resources in use by us.

		if (this.overlays != null)
		{
			// Stop the gif animation threads running with the GifImageView objects.
			for (Map.Entry<Integer, Overlay> entry : this.overlays
					.entrySet())
			{
				Overlay overlay = entry.getValue();

				if (overlay != null)
				{
					OverlayConfig config = overlay.getConfig();

					if (config != null)
					{
						final String contentType = config.contentType;

						// If necessary, stop the decoding thread...
						if ((contentType != null) && (contentType
								.equals( "image/gif" )))
							stopGifAnimation( overlay );
					}
				}
			}
		}

		// ......................................................................

		if (this.overlays != null)
		{
			for (Map.Entry<Integer, Overlay> entry : this.overlays
					.entrySet())
			{
				final Overlay overlay = entry.getValue();
			}
		}

		if (this.overlayLayout != null)
		{
			this.overlayLayout.removeAllViews();

			this.parentLayout.removeView( this.overlayLayout );
		}

		// ......................................................................

		// Remove and release the extra placement layout.
		if (this.controlBar != null)
		{
			if (this.extraLayout != null)
			{
				final FrameLayout fadeLayout = this.controlBar.fadeLayout;

				if (fadeLayout != null)
					fadeLayout.removeView( this.extraLayout );

				this.extraLayout = null;
			}
		}

		// ......................................................................

		// Empty the structure ready for the next playback.
		this.overlayLayout = null;

		this.hasControlBarOverlay = false;

		if (this.controlBar != null)
		{
			this.controlBar.release();
			this.controlBar = null;
		}

		if (this.calendarDialog != null)
		{
			if (this.calendarDialog.dialog != null)
			{
				if (this.calendarDialog.dialog.isShowing())
					this.calendarDialog.dialog.dismiss();
			}

			this.calendarDialog = null;
		}

		// ......................................................................

		if (this.positionSlots != null)
		{
			this.positionSlots = null;
		}

		this.overlays = null;

		this.hasControlBarOverlay = false;
		this.hasZoneOverlay = false;

		this.maxControlBarPosition = 0;
		this.hasTopLeftControlBar = false;

		if (this.timerLayout != null)
		{
			this.logger.info( "Resetting Timer Layout..." );

			this.timerTextPlaced = false;

			// Without a control bar the timer layout sits in the parent layout.
			this.parentLayout.removeView( this.timerLayout );
			this.timerLayout = null;
			this.timerText = null;
		}
	}

	// ------------------------------------------------------------------------------

	public final void handleMessage( Message msg )
	{
		switch (msg.what)
		{
			case 0:
				break;

			// Overlay download failed.
			case DownloadMessage.FAILED:
			{
				final DownloadMessage message = (DownloadMessage) msg.obj;

				final String url = message.getUrl();

				if (this.overlays == null)
					break;

				// Find the entries for this Url and mark them as failed.
				for (Map.Entry<Integer, Overlay> entry : this.overlays
						.entrySet())
				{
					Overlay overlay = entry.getValue();

					if (overlay != null)
					{
						ImageView overlayView = overlay.getView();
						final OverlayConfig config = overlay.getConfig();

						if ((overlayView != null) && (config.url != null)
								&& (config.url.equals( url )))
						{
							final int responseCode = message.getResponseCode();

							this.logger.error( "Error Downloading Overlay: "
									+ StringUtils.shortName( url ) + ", Id: "
									+ config.id + ", Response Code: "
									+ responseCode );

							// Set its loaded state to failed.
							overlay.setLoaded( false );
						}
					}
				}
			}
			break;

			// Overlay download completed.
			case DownloadMessage.DONE:
			{
				final DownloadMessage message = (DownloadMessage) msg.obj;

				final Bitmap bitmap = message.getBitmap();
				final String url = message.getUrl();
				final byte[] data = message.getData();

				if (this.overlays == null)
					break;

				// Now we find the overlays with the matching url.

				// ............................................

				for (Map.Entry<Integer, Overlay> entry : this.overlays
						.entrySet())
				{
					Overlay overlay = entry.getValue();

					if (overlay != null)
					{

						final ImageView view = overlay.getView();

						final OverlayConfig config = overlay.getConfig();

						// The isLoaded check ignores overlays already loaded, such as local ones
						// or a repeated completion for the same url.
						if ((view != null) && (config.url != null)
								&& (config.url.equals( url ))
								&& !overlay.isLoaded())
						{
							overlay.setLoaded( true );

							boolean bShowNow = false;

							// The overlay is shown at once only if the base asset has started, a
							// show was requested and no hide was requested; otherwise it waits for
							// showOverlay or displayPendingOverlays.
							if ((this.playHandler.baseAssetStarted) && overlay.showRequested
									&& !overlay.hideRequested)
							{
								bShowNow = true;
							}

							// ------------------------

							this.logger.info( "Downloaded Overlay: "
									+ StringUtils.shortName( url ) + ", Id: "
									+ config.id + ", bShowNow: "
									+ bShowNow + ", Bitmap: " + bitmap );

							// A null bitmap gives width and height 0, yet the overlay is still
							// marked as loaded.
							view.setImageBitmap( bitmap );

							ImageView extraView = overlay.getExtraView();

							if (extraView != null)
								extraView.setImageBitmap( bitmap );

							int vwidth = 0;
							int vheight = 0;

							if (bitmap != null)
							{
								vwidth = bitmap.getWidth();
								vheight = bitmap.getHeight();
							}

							overlay.setWidth( vwidth );
							overlay.setHeight( vheight );

							// Also store the data, used when decoding animated gifs.
							overlay.imageData = data;

							// Set the correct view layout parameters.
							// A valid image has been created, so position this
							// either zone overlay or a controlbar overlay.

							if (config.kind == OverlayKind.ZONE_OVERLAY)
								positionZoneOverlay( overlay, vwidth,
										vheight );
							else if (config.kind == OverlayKind.CONTROLBAR_OVERLAY)
								positionControlBarOverlay( overlay );

							syncExtraLayoutParams( overlay );

							if (bShowNow)
								displayOverlay( overlay );
						}
					}
				}

				break;
			}
				// ................................

			default:
				break;
		}
	}

	// ------------------------------------------------------------------------------
	// GIF animation.
	// ------------------------------------------------------------------------------

	private static void startGifDecoding( Overlay overlay, boolean bExtraView )
	{
		InputStream is = null;

		if (overlay.cached == true)
		{
			// Get the localised filename of the cached file, and open as a stream.
			final String path = StringUtils.toLocalPath( overlay.getConfig().url );

			File file = new File( path );

			try
			{
				is = new FileInputStream( file );
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
		}
		else
		// Not cached.
		{
			// Get the in-memory data stream instead.
			final byte[] data = overlay.imageData;

			is = new ByteArrayInputStream( data );
		}

		GifImageView targetImageView = null;

		if (!bExtraView)
			targetImageView = (GifImageView) overlay.getView();
		else
			targetImageView = (GifImageView) overlay.getExtraView();

		if (targetImageView.animationThread == null)
		{
			try
			{
				targetImageView.decoder = new GifDecoder();
				targetImageView.decoder.read( is );
				targetImageView.animating = true;

				targetImageView.animationThread = new Thread(
						new GifRunnable( targetImageView ) );
				targetImageView.animationThread.start();
			}
			catch (Exception e )
			{
				// Decoding failed; the view is left without animation.
				return;
			}
		}
	}

	// ------------------------------------------------------------------------------

	private static void stopGifAnimation( Overlay overlay )
	{
		final ImageView baseView = overlay.getView();

		if (baseView != null)
			((GifImageView) baseView).stopAnimation();

		final ImageView extraView = overlay.getExtraView();

		if (extraView != null)
			((GifImageView) extraView).stopAnimation();
	}

	// ------------------------------------------------------------------------------

	private Overlay getOverlay( int id )
	{
		if (this.overlays != null)
			return this.overlays.get( id );

		return null;
	}

	// ------------------------------------------------------------------------------

	public final void showControlBarAndOverlays()
	{
		// Show the Controlbar if it is visible at start. Next show
		// overlays.

		if ((this.controlBar != null))
		{
			if ((this.controlBarInfo.bIsVisibleAtStart))
				this.controlBar.show();
		}

		displayPendingOverlays();
	}

	// ------------------------------------------------------------------------------

	public final void setOverlayLayoutVisible( boolean bVisible )
	{
		if (this.overlayLayout == null)
			return;

		if (bVisible)
			this.overlayLayout.setVisibility( View.VISIBLE );
		else
			this.overlayLayout.setVisibility( View.INVISIBLE );
	}

	// ------------------------------------------------------------------------------

	final void fadeControlBar( boolean bVisible )
	{
		// Makes the controlbar disappear or re-appear, showing it first
		// if it has not been shown yet.

		if (this.controlBar == null)
			return;

		if (!this.controlBar.shown)
			this.controlBar.show();

		this.controlBar.fade( bVisible );
	}

	// ------------------------------------------------------------------------------

	final void setControlBarVisibility( boolean bControlBarVisible, boolean bExtraOverlayVisible )
	{
		// Sets up the visibility of both the control bar
		// and the extra overlays.

		if (this.controlBar != null)
			this.controlBar.setVisible( bControlBarVisible );

		// In fullscreen the extra layout is INVISIBLE, keeping its space, whereas a hide request
		// makes it GONE.
		if (this.extraLayout != null)
		{
			if (bExtraOverlayVisible)
			{
				// Only display this if we're not in fullscreen.
				if (!PlayController.isFullscreen())
					this.extraLayout.setVisibility( View.VISIBLE );
				else
					this.extraLayout.setVisibility( View.INVISIBLE );
			}
			else
				this.extraLayout.setVisibility( View.GONE );
		}
	}

	// ------------------------------------------------------------------------------

	final void showCalendarDialog( String icsUrl )
	{
		// Show a dialog confirming whether to add to calendar.

		this.calendarDialog = new CalendarDialogHolder();

		CalendarDialogHolder holder = this.calendarDialog;

		Activity context = PlayController.getActivity();

		if (context == null)
		{
			OverlayManager.calendarDialogActive = false;
			return;
		}

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder( context );
		dialogBuilder.setMessage( "Add event(s) to Calendar?" )
				.setCancelable( false )
				.setPositiveButton( "OK",
						new CalendarPositiveListener( holder,
								icsUrl ) )
				.setNegativeButton( "Cancel", new CalendarNegativeListener() );

		holder.dialog = dialogBuilder.create();

		holder.dialog.show();
	}

	// ------------------------------------------------------------------------------

	private void addZoneImageViews()
	{
		if ((this.overlayLayout != null) && (this.overlays != null))
		{
			for (Map.Entry<Integer, Overlay> entry : this.overlays
					.entrySet())
			{
				Overlay overlay = entry.getValue();

				if ((overlay != null)
						&& (overlay.getConfig().kind == OverlayKind.ZONE_OVERLAY))
				{
					ImageView view = new ImageView( PlayController.getContext() );

					this.overlayLayout.addView( view );
				}
			}
		}
	}

	// ------------------------------------------------------------------------------

	private int getControlBarWidth()
	{
		if (this.overlays != null)
		{
			for (Map.Entry<Integer, Overlay> entry : this.overlays
					.entrySet())
			{
				Overlay overlay = entry.getValue();
				OverlayConfig config = overlay.getConfig();

				if ((overlay != null)
						&& (config.kind == OverlayKind.CONTROLBAR_OVERLAY)
						&& (config.region == OverlayAlignment.TOP_LEFT))
				{
					return config.width;
				}
			}
		}

		return 0;
	}
}
