/*
 * Connects a WebView page with named JsApiService objects in both directions. The page calls out
 * with JSON events: BridgeInitialized records where the bridge object lives, the ready event
 * stores the API version and id and activates every registered service, and action events go to
 * the service named as their destination. Services answer through sendJsonUpdate, and sendToBridge
 * loads each batch as a javascript: URL on the UI thread. Subclasses fill _services and name the
 * ready and action event types.
 */
package com.gardevo.pcnetandroid.jsapi;

import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.gardevo.pcnetandroid.MainApplication;
import com.gardevo.pcnetandroid.debug.log.DpsLog;
import com.gardevo.pcnetandroid.debug.log.DpsLogCategory;
import com.gardevo.pcnetandroid.utils.Version;
import com.gardevo.pcnetandroid.utils.concurrent.ThreadUtils;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsApiMediator
{
	private static final String JSON_KEY_PATH = "path";
	private static final String JSON_KEY_EVENT = "event";
	private static final String JSON_KEY_EVENT_TYPE = "type";

	public static int MESSAGE_CHUNK_SIZE = 1048576;

	@Inject
	ThreadUtils _threadUtils;

	/**
	 * Keyed by service name; insertion order is the order in which services are activated and
	 * their init data is sent.
	 */
	protected Map<String, JsApiService> _services = new LinkedHashMap<>();

	/**
	 * Spliced unchanged into every javascript: URL as the object whose input method is called.
	 */
	private String _bridgeLocation = null;
	private Version _apiVersion = null;
	private String _apiId = null;
	private Boolean _canSendPartialInput = null;

	private WebView _webView = null;

	public JsApiMediator(WebView webView)
	{
		_webView = webView;
		// Injection uses the object's runtime class, so a subclass's @Inject fields are filled
		// here, before the subclass constructor body runs.
		MainApplication.getApplication().getApplicationGraph().inject(this);
		// The services update this mediator only while its web view is attached. A page that was
		// ready is initialized again when its view comes back.
		webView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener()
		{
			@Override
			public void onViewAttachedToWindow(View view)
			{
				if(_apiVersion != null)
				{
					initializeServices();
				}
			}

			@Override
			public void onViewDetachedFromWindow(View view)
			{
				// deactivate only drops this mediator from each service's set; services stay
				// active, so after reattaching they return getInitJson data instead of running
				// onActivate again.
				for(JsApiService service : _services.values())
				{
					service.deactivate(JsApiMediator.this);
				}
			}
		});
	}

	/**
	 * Called from page JavaScript on a WebView background thread. Takes one event object or an
	 * array of them, and ignores any other JSON value. The first error stops the loop: in [good,
	 * bad, good] the first event is handled, the error is logged and the third is skipped.
	 */
	@JavascriptInterface
	public void out(String jsonDataString)
	{	
		JSONTokener jsonTokener = new JSONTokener(jsonDataString);
		try
		{
			Object dataObj = jsonTokener.nextValue();
			JSONArray jsonDataArray = null;
			if(dataObj instanceof JSONArray)
			{
				jsonDataArray = (JSONArray)dataObj;
			}
			else if(dataObj instanceof JSONObject)
			{
				jsonDataArray = new JSONArray();
				jsonDataArray.put(dataObj);
			}
			if(jsonDataArray != null)
			{
				int arrayLength = jsonDataArray.length();
				for(int i = 0; i < arrayLength; i++)
				{
					processJson(jsonDataArray.getJSONObject(i));
				}
			}
		}
		catch(JSONException e)
		{
			DpsLog.e(DpsLogCategory.JS_BRIDGE, "Can't parse JSON data from bridge: %s", jsonDataString);
		}
	}

	public void sendJsonUpdate(JSONObject updateJson, String path)
	{
		try
		{
			// Writes into the caller's object, so the sent update carries the full path beside its
			// own keys.
			updateJson.put(JSON_KEY_PATH, path);
			JSONArray jsonActions = new JSONArray();
			jsonActions.put(updateJson);
			sendToBridge(jsonActions, "_update");
		}
		catch(JSONException e)
		{
			DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
		}
	}

	protected String getJsApiReadyEventType()
	{
		return "";
	}

	protected String getJsApiActionsEventType()
	{
		return "";
	}

	/**
	 * Null init data is left out, and the batch is sent as _initialize even when empty.
	 */
	private void initializeServices()
	{
		JSONArray jsonActions = new JSONArray();
		for(JsApiService service : _services.values())
		{
			JSONObject initData = service.activate(this);
			if(initData != null)
			{
				jsonActions.put(initData);
			}
		}
		sendToBridge(jsonActions, "_initialize");
	}

	private void processJson(JSONObject jsonData) throws JSONException
	{
		JSONObject jsonEvent = jsonData.getJSONObject(JSON_KEY_EVENT);
		String type = jsonEvent.getString(JSON_KEY_EVENT_TYPE);

		if(type.equals("BridgeInitialized"))
		{
			_bridgeLocation = jsonEvent.getString("bridgeLocation");
		}
		else if(type.equals(getJsApiReadyEventType()))
		{
			_apiVersion = Version.fromString(jsonEvent.getString("version"));
			_apiId = jsonEvent.getString("id");
			
			DpsLog.v(DpsLogCategory.JS_BRIDGE, "%s: version: %s id: %s", getJsApiReadyEventType(), _apiVersion, _apiId);
			initializeServices();
		}
		else if(type.equals(getJsApiActionsEventType()))
		{
			JSONArray jsonActions = jsonEvent.getJSONArray("actions");
			int length = jsonActions.length();
			for(int i = 0; i < length; i++)
			{
				JSONObject actionJson = jsonActions.getJSONObject(i);
				JsApiAction action = new JsApiAction(actionJson);
				// Actions for unregistered destinations are dropped without a log.
				if(_services.containsKey(action.getDestination()))
				{
					_services.get(action.getDestination()).processAction(action);
				}
			}
		}
	}

	private boolean canSendPartialInput()
	{
		if(_canSendPartialInput == null)
		{
			// Computed once from the ready version and kept: true only when it compares above
			// version 1.0.
			_canSendPartialInput = (_apiVersion.compareTo(new Version(1,0)) > 0);			
		}
		return _canSendPartialInput;
	}

	private void sendToBridge(JSONArray jsonActions, final String method)
	{
		final String actionString = jsonActions.toString();
		if(canSendPartialInput() && actionString.length() > MESSAGE_CHUNK_SIZE)
		{
			//TODO: send in chunks
		}
		// WebView methods belong on the UI thread, while out and service updates arrive on other
		// threads. With bridge location B an update loads
		// javascript:B.input([{...,"path":"libraryService.folioMap"}],'_update'); the array's JSON
		// text doubles as a JavaScript literal.
		_threadUtils.runOnUiThread(new Runnable(){
			@Override
			public void run()
			{
				_webView.loadUrl(String.format(
						Locale.US, 
						"javascript:%s.input(%s,'%s')",
						_bridgeLocation,
						actionString,
						method));
			}
		});
	}

	public String getId()
	{
		return _apiId;
	}
}
