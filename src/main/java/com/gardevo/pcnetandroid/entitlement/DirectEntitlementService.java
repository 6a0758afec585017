/*
 * Signs a user in against the direct entitlement endpoint and returns the parsed token result.
 * getToken reads the protocol version and endpoint from SettingsService. It builds query
 * parameters and, for version 2, an XML body from DirectEntitlementParser, then opens a connection
 * through HttpUtils and hands a successful response stream to the parser. Failures that do not
 * throw come back as a DirectEntitlementResponse with default fields, or with only the HTTP code
 * set.
 */
package com.gardevo.pcnetandroid.entitlement;

import com.gardevo.pcnetandroid.configuration.SettingsService;
import com.gardevo.pcnetandroid.debug.log.DpsLog;
import com.gardevo.pcnetandroid.debug.log.DpsLogCategory;
import com.gardevo.pcnetandroid.signal.SignalFactory;
import com.gardevo.pcnetandroid.utils.DeviceUtils;
import com.gardevo.pcnetandroid.utils.HttpUtils;
import com.gardevo.pcnetandroid.utils.UriUtils;
import com.google.common.base.Strings;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

@Singleton
public class DirectEntitlementService
{
	private HttpUtils _httpUtils;
	private SettingsService _settingsService;
	private DeviceUtils _deviceUtils;
	private DirectEntitlementParser _xmlParser;
	
	@Inject
	public DirectEntitlementService(SignalFactory signalFactory, HttpUtils httpUtils, 
			SettingsService settingsService, DeviceUtils deviceUtils, DirectEntitlementParser xmlParser)
	{
		_httpUtils = httpUtils;
		_settingsService = settingsService;
		_deviceUtils = deviceUtils;
		_xmlParser = xmlParser;
	}

	/**
	 * Gets a direct entitlement token for the specified account.
	 * 
	 * @param username
	 *            The username (sent as the email address).
	 * @param password
	 *            The password.
	 * @return The direct entitlement response.
	 */
	public DirectEntitlementResponse getToken( String username, String password ) throws Exception
	{
		DirectEntitlementResponse returnValue = new DirectEntitlementResponse();
		// Null or empty credentials skip the request entirely, and the caller gets a response with
		// httpResponseCode -1 and a null token.
		if ( Strings.isNullOrEmpty(username) == false && Strings.isNullOrEmpty(password) == false )
		{
          HttpURLConnection connection = null;
          List< NameValuePair > parameters = new ArrayList< NameValuePair >();

          // Version 1 sends the credentials as name-value parameters with GET, and version 2 posts
          // them as an escaped XML body. Any other value sends neither, only the app and device
          // parameters below.
          int version = _settingsService.getInteger( "Endpoints/DirectEntitlementVersion" );
          String method = "GET";
          String credentialsPayload = null;
          if ( version == 1 )
          {
              parameters.add( new BasicNameValuePair( "emailAddress", username ) );
              parameters.add( new BasicNameValuePair( "password", password ) );
          }
          else if ( version == 2 )
          {
              method = "POST";
              credentialsPayload = _xmlParser.createCredentialsPayload( username, password );
          }

          // These three parameters are added for every version after any credential parameters, so
          // for version 1 the list order is emailAddress, password, appId, appVersion, uuid.
          parameters.add( new BasicNameValuePair( "appId", _deviceUtils.getApplicationId() ) );
          parameters.add( new BasicNameValuePair( "appVersion", _deviceUtils.getMarketingVersion() ) );
          parameters.add( new BasicNameValuePair( "uuid", _deviceUtils.getDeviceId() ) );

          try
          {
              String url = _settingsService.getString( "Endpoints/DirectEntitlement" );
              if ( Strings.isNullOrEmpty( url ) == false )
              {
                  List< Header > headers = new ArrayList< Header >();
                  headers.add( new BasicHeader( "Accept", "application/xml" ) );

                  // The sign-in path is appended to the configured endpoint, and
                  // credentialsPayload stays null except for version 2, so only that version sends
                  // a body.
                  connection = _httpUtils.createConnection( UriUtils.combinePathParts( url, "/SignInWithCredentials" ), parameters, credentialsPayload, headers, "application/xml", method, 0L );
                  if ( connection != null )
                  {
                      connection.connect();
                      int responseCode = connection.getResponseCode();
                      // Only a success code leads to parsing. Otherwise just the code is recorded,
                      // so a 401, for example, gives httpResponseCode 401 with a null token and
                      // errorCode.
                      if ( HttpUtils.isHttpSuccessful( responseCode ) )
                      {
                          // The parser closes the stream itself and may throw
                          // DirectEntitlementParserException, which leaves getToken only after the
                          // finally block has disconnected.
                          returnValue = _xmlParser.parseSignInResponse( connection.getInputStream() );
                      }
                      else
                      {
                          returnValue.httpResponseCode = responseCode;
                          DpsLog.e( DpsLogCategory.ENTITLEMENT, "Unsuccessful response code [%d] received from direct entitlement server.", responseCode );
                      }
                  }
                  else
                  {
                      DpsLog.e( DpsLogCategory.ENTITLEMENT, "no connection available for host: %s", url );
                  }
              }
              else
              {
            	  DpsLog.e( DpsLogCategory.ENTITLEMENT, "direct entitlement endpoint setting is null or empty, so no direct entitlement was attempted." ); 
              }
          }
          finally
          {
              // Runs on both normal return and exception, so the connection is released whichever
              // step failed.
              if ( connection != null )
              {
                  connection.disconnect();
              }
          }

          // Guards against a null parser result, so getToken never returns null when it returns
          // normally.
          if ( returnValue == null )
              returnValue = new DirectEntitlementResponse();
		}
		else
		{
			DpsLog.e( DpsLogCategory.ENTITLEMENT, "username or password was null or empty");
		}

		return returnValue;
	}
}
