package com.gardevo.pcnetandroid.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.gardevo.pcnetandroid.MainApplication;
import com.gardevo.pcnetandroid.R;
import com.gardevo.pcnetandroid.configuration.SettingsService;
import com.gardevo.pcnetandroid.library.model.LibraryModel;
import com.gardevo.pcnetandroid.model.Orientation;
import com.gardevo.pcnetandroid.model.PropertyChange;
import com.gardevo.pcnetandroid.signal.Signal;
import com.gardevo.pcnetandroid.utils.AssetUtils;
import com.gardevo.pcnetandroid.utils.DeviceUtils;

import java.util.List;

import javax.inject.Inject;

/**
 * A ListView whose rows are CoverAdapter groups. It picks the column count from its measured width
 * and can show an entitlement banner header.
 */
public class CoverGridView extends ListView
{
	@Inject SettingsService _settingsService;
	@Inject LibraryModel _libraryModel;
	@Inject AssetUtils _assetUtils;
	@Inject DeviceUtils _deviceUtils;
	private EntitlementBannerView _entitlementBanner;
	private Boolean _bannerAutoHide;
    private int _verticalSpacing = 0;
    private int _horizontalSpacing = 0;
	private Context _context; 
	private AttributeSet _attrs;  
	private CoverAdapter _adapter;
	private float _dpiMultiplier;
	
	// Whether a banner can appear at all, as evaluated from the assets
	private boolean _bannerAvailable = false;
	
	// Add a signal handler to listen for changes to the library model's "isSignedIn" property
	// If that changes then we should maybe show or hide the banner depending on the autohide logic + if the library was signed in.
	// Basically if the banner should be showing, but isn't or shouldn't be showing but is, then call the appropriate methods
	private final Signal.Handler<List<PropertyChange <LibraryModel>>> _changeHandler = 
            new Signal.Handler<List<PropertyChange <LibraryModel>>>()
    {
		// If there is a changed signal, enumerate through the changes and see if the value we want to monitor has changed.
        @Override
        public void onDispatch(List<PropertyChange<LibraryModel>> changes)
        {  
        	for(PropertyChange<LibraryModel> change : changes)
            {
            	if (change.getPropertyName().equals("isSignedIn"))
            	{
            		// When the banner is not configured, both values are false, so the toggle
            		// below never touches a null _entitlementBanner.
            		boolean bannerCanShow = canShowEntitlementBanner();
            		boolean bannerShowing = isShowingEntitlementBanner();
                	if (bannerCanShow != bannerShowing)
                	{
            			// post runs the toggle on the view's thread. It flips the visibility the
            			// banner has at run time rather than applying bannerCanShow.
            			post (new Runnable() { public void run()
            			{
            				if (isShowingEntitlementBanner())
        	            		_entitlementBanner.setVisibility(GONE);
        	            	else
        	            		_entitlementBanner.setVisibility(VISIBLE);
            			}});
                	}
            	}
            }
        }
    };
    
	public CoverGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		((MainApplication) context.getApplicationContext()).getApplicationGraph().inject(this);
        _context = context;
        _attrs = attrs;
        processAttributes();
		// Scales pixels down to density-independent units. At an xdpi of 320, the multiplier is 2.
		_dpiMultiplier = getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT;	
		_libraryModel.getChangedSignal().add(_changeHandler);
	}

	public CoverGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		((MainApplication) context.getApplicationContext()).getApplicationGraph().inject(this);
        _context = context;
        _attrs = attrs;
        processAttributes();
		_dpiMultiplier = getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT;
		_libraryModel.getChangedSignal().add(_changeHandler);
	}
	
	private void processAttributes()
	{
		_bannerAutoHide = _settingsService.getBoolean("AutoHideEntitlementBanner");
        _bannerAvailable = _assetUtils.evaluateBannerAvailability();
	    TypedArray a = _context.obtainStyledAttributes(_attrs, R.styleable.CoverGridView);
        // Spacing must be read before addHeaders, because the header spacer uses _verticalSpacing
        // as its height.
        _horizontalSpacing = a.getDimensionPixelOffset(R.styleable.CoverGridView_horizontalSpacing, 0);
        _verticalSpacing = a.getDimensionPixelOffset(R.styleable.CoverGridView_verticalSpacing, 0);

        addHeaders();
        a.recycle();
	}

    @Override
    public void setAdapter(ListAdapter adapter)
    {
        // An adapter that is not a CoverAdapter is ignored and never reaches the list.
        if (adapter instanceof CoverAdapter)
        {
            ((CoverAdapter) adapter).setSpacing(_horizontalSpacing, _verticalSpacing);
            super.setAdapter(adapter);
            _adapter = (CoverAdapter) adapter;
        }
    }
	
	// / <summary>
	// / This function runs on every layout pass after the view's measure step has completed. This includes resizes for keyboard
	// / changes and orientation changes.
	// / This is the function that calculates the columns based on how wide the view is
	// / </summary>
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	    // make our column thresholds dpi independant, this multiplier is helps with that.
	    float measuredWidth = this.getMeasuredWidth() / _dpiMultiplier;
	
	    // if we have an adapter
	    if (_adapter != null)
	    {
            if (_deviceUtils.getCurrentOrientation() == Orientation.PORTRAIT)
            {
                // Worked example: 1080 px wide at a multiplier of 2 gives 540, which means 3
                // columns in portrait and 5 in landscape. setNumColumns does nothing when the
                // count is unchanged, so repeated measures do not refresh the list.
                if (measuredWidth < 300)
                    _adapter.setNumColumns(1);
                else if (measuredWidth < 512)
                    _adapter.setNumColumns(2);
                else if (measuredWidth < 1024)
                    _adapter.setNumColumns(3);
                else
                    _adapter.setNumColumns(4);
            }
            else
            {
                if (measuredWidth < 400)
                    _adapter.setNumColumns(2);
                else if (measuredWidth < 500)
                    _adapter.setNumColumns(3);
                else if (measuredWidth < 700)
                    _adapter.setNumColumns(4);
                else if (measuredWidth < 1024)
                    _adapter.setNumColumns(5);
                else
                    _adapter.setNumColumns(6);
            }
	    }
	}
    
    /**
     * Headers can only be added to the view before the adapter is hooked up to the grid view.
     */
    private void addHeaders()
    {
    	addEntitlementBanner();

        View spacing = new View(getContext());
        spacing.setLayoutParams( new  AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, _verticalSpacing));
        addHeaderView(spacing);
    }
  
    private void addEntitlementBanner()
    {
        if (entitlementBannerConfigured())
        {
        	LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.entitlement_banner, null);
            _entitlementBanner = ((EntitlementBannerView)view.findViewById(R.id.banner));
            // The banner starts hidden and is shown only if the current sign-in state and settings
            // allow it.
            _entitlementBanner.setVisibility(GONE);
            addHeaderView(view);
            if (canShowEntitlementBanner())
            	_entitlementBanner.setVisibility(VISIBLE);
        }
    } 
    
    private boolean canShowEntitlementBanner()
    {
    	// if the entitlement banner is configured
    	if (entitlementBannerConfigured())
        {
    		// if we're not signed in
    		if (!_libraryModel.isSignedIn())
    			return true;
    		
    		// we are signed in
    		// check if the autoHideEntitlementBanner feature is enabled
    		// if we have no setting or it's false return true for show
    		if (_bannerAutoHide == null || !_bannerAutoHide)
    			return true;
    	}

    	// not configured, or we are signed in and hiding is enabled.  display false. 
        return false;
        
    }
    
    private boolean entitlementBannerConfigured()
    {
    	return _bannerAvailable && !_settingsService.isAdobeContentViewer();
    }
    
    private boolean isShowingEntitlementBanner()
    {
    	// Checking the configuration first avoids reading _entitlementBanner, which is only
    	// assigned when the banner is configured.
    	return entitlementBannerConfigured() && _entitlementBanner.getVisibility() != GONE;
    }
}
