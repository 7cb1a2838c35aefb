/*
 * Sends crash reports collected by ACRA to a crash-reporting web service as a URL-encoded form
 * POST. send builds a plain-text log of app, device and report fields followed by the stack trace.
 * It also builds a description made of configuration, display, preference and memory sections. It
 * then collects the form parameters into mUrlParameters and hands them to sendData, which posts
 * them to an endpoint built from the form key. The parameter string is instance state that send
 * clears before adding each parameter.
 */
package com.lorvonix.batteryindicator.acra;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.lorvonix.batteryindicator.ApkConfig;
import com.lorvonix.tools.DeviceTools;
import com.lorvonix.tools.MarketTools;
import com.lorvonix.tools.Utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;

public class HockeySender implements ReportSender
{
    /**
     * Identifies the app on the service and becomes the middle segment of the endpoint path.
     */
    private String mFormKey;
    /**
     * Accumulated key=value pairs joined by '&'; built by addParameter and written as the request
     * body.
     */
    private String mUrlParameters;

    private static String BASE_URL = "https://rink.hockeyapp.net/api/2/apps/";
    private static String CRASHES_PATH = "/crashes";

    //--------------------------------------------------------------------------
    public HockeySender( final String formKey )
    {
        mFormKey = formKey;
    }
    //--------------------------------------------------------------------------
    @Override
    public void send( Context context, CrashReportData report ) throws ReportSenderException
    {
        String log = createCrashLog( context, report );
        String descr = createDescription( report );

        // Cleared so a reused sender does not carry parameters over from a previous report.
        mUrlParameters = "";

        String email = "";

        // Four form fields: the raw log, the installation id as user id, an empty contact and the
        // description.
        addParameter( "raw", log );
        addParameter( "userID", report.get( ReportField.INSTALLATION_ID ));
        addParameter( "contact", email );
        addParameter( "description", descr );

        sendData();
    }
    //--------------------------------------------------------------------------
    private void addParameter( final String key, final String value )
    {
        // The separator goes only before the second and later pairs; e.g. adding a=1 then b=2
        // yields a=1&b=2.
        if( !mUrlParameters.equals( "" ) )
            mUrlParameters += "&";

        try
        {
            // UTF-8 percent-encoding keeps newlines and symbols in the log from breaking the form
            // body; if encoding throws, the trace is printed and this pair is not added.
            mUrlParameters = mUrlParameters + key + "=" +
                    URLEncoder.encode( value, "UTF-8" );
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }
    //--------------------------------------------------------------------------
    private void sendData() throws ReportSenderException
    {
        // Endpoint is the base address, then the form key, then the crashes path.
        String query = BASE_URL + mFormKey + CRASHES_PATH;

        HttpURLConnection connection = null;
        try
        {
            URL url = new URL( query );
            connection = (HttpURLConnection)url.openConnection();

            connection.setRequestMethod( "POST" );
            connection.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded" );
            connection.setRequestProperty( "Content-Length", Integer.toString( mUrlParameters.getBytes().length ) );
            connection.setRequestProperty( "Content-Language", "en-US" );

            connection.setUseCaches( false );
            connection.setDoInput( true );
            // Output is enabled for the form body and input for reading the response.
            connection.setDoOutput( true );

            // Send request
            DataOutputStream wr = new DataOutputStream( connection.getOutputStream() );
            wr.writeBytes( mUrlParameters );
            wr.flush();
            wr.close();

            // Get Response
            InputStream is = connection.getInputStream();
            BufferedReader rd = new BufferedReader( new InputStreamReader( is ) );
            String line;
            StringBuffer response = new StringBuffer();
            while( (line = rd.readLine()) != null )
            {
                response.append( line );
                response.append( '\r' );
            }
            rd.close();

        } catch( Exception e )
        {
            e.printStackTrace();
            // Any failure, whether network or HTTP, is rethrown as ReportSenderException so ACRA
            // sees the report as undelivered.
            throw new ReportSenderException( "Crash report not sent", e );
        } finally
        {

            // Runs on success and on failure alike, releasing the connection.
            if( connection != null )
            {
                connection.disconnect();
            }
        }
    }
    //--------------------------------------------------------------------------
    @SuppressLint("InlinedApi")
	private String createCrashLog( Context context, CrashReportData report )
    {
    	Date now = new Date();
    	StringBuilder log = new StringBuilder();

        log.append( "Package: " + report.get( ReportField.PACKAGE_NAME ) + "\n" );
        // The version name comes from ApkConfig rather than from the report fields.
        log.append( "Version name: " + ApkConfig.getApkVersionName( context ) + "\n" );
        log.append( "Version: " + report.get( ReportField.APP_VERSION_CODE ) + "\n" );
        log.append( "Android: " + report.get( ReportField.ANDROID_VERSION ) + "\n" );
        
        log.append( "Market: " + MarketTools.getMarketWebCode() + "\n" );
        log.append( "Device name: " + Build.MANUFACTURER + " " + report.get( ReportField.PHONE_MODEL ) + "\n" );
        log.append( "Manufacturer: " + Build.MANUFACTURER + "\n" );
        log.append( "Model: " + report.get( ReportField.PHONE_MODEL ) + "\n" );
        log.append( "Product: " + report.get( ReportField.PRODUCT ) + "\n" );
        
        // The main screen stores the first run time in the internal preferences.
        SharedPreferences prefs = context.getSharedPreferences( "spInternal", Context.MODE_PRIVATE );
		// A missing value defaults to 0, which formats as the epoch start instead of failing.
		long firstRunTime = prefs.getLong( "first_run_time", 0 );
        // A fixed pattern and locale with UTC keep timestamps comparable across devices.
        SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss", new Locale( "pl" ) );
		TimeZone tz = TimeZone.getTimeZone("UTC");
		sdf.setTimeZone( tz );
        log.append( "Date: " + sdf.format( now ) + " (" + tz.getID() + ")\n" );
        log.append( "First run: " + sdf.format( new Date( firstRunTime )) + " (" + tz.getID() + ")\n" );
        log.append( "API level: " + android.os.Build.VERSION.SDK_INT + "\n" );

        String value = DeviceTools.getScreenDensityString( context );
        log.append( "Screen density: " + value + "\n" );
        value = DeviceTools.getScreenSizeString( context );
        log.append( "Screen size: " + value + "\n" );
        value = booleanToYesNoString( DeviceTools.isRooted() );
        log.append( "Rooted: " + value + "\n" );
        value = java.util.Locale.getDefault().toString();
        log.append( "Device locale: " + value + "\n" );
        value = PreferenceManager.getDefaultSharedPreferences( context ).getString( "locale", "auto" );
        log.append( "App locale: " + value + "\n" );
        value = android.os.Build.BOARD;
        log.append( "Board: " + value + "\n" );
        value = android.os.Build.DEVICE;
        log.append( "Device: " + value + "\n" );
        if( Utils.hasFroyo() )	// Build.HARDWARE is available from Froyo
        {
        	value = android.os.Build.HARDWARE;
	        log.append( "Hardware: " + value + "\n" );
        }
        value = android.os.Build.BRAND;
        log.append( "Brand: " + value + "\n" );
        value = booleanToYesNoString( DeviceTools.isInstalledOnExternalStorage( context ) );
        log.append( "Installed on external storage: " + value + "\n" );
        value = report.get( ReportField.USER_APP_START_DATE );
        log.append( "App start: " + value + "\n" );
        value = report.get( ReportField.USER_CRASH_DATE );
        log.append( "App crash: " + value + "\n" );
        value = report.get( ReportField.TOTAL_MEM_SIZE );
        log.append( "Mem size: " + value + "\n" );
        value = report.get( ReportField.AVAILABLE_MEM_SIZE );
        log.append( "Mem avail: " + value + "\n" );
        value = report.get( ReportField.IS_SILENT );
        log.append( "Is silent: " + value + "\n" );
        value = report.get( ReportField.USER_COMMENT );
        log.append( "User message: " + value + "\n" );

        log.append( "\n" );
        // The stack trace follows a blank line, after all header lines.
        log.append( report.get( ReportField.STACK_TRACE ) );

        return log.toString();
    }
    //--------------------------------------------------------------------------
    private String createDescription( CrashReportData report )
    {
    	String desc = "";

    	// Each section starts with a blank line and a heading, followed by the raw report field.
    	desc += "\nInitial configuration:\n" + report.get( ReportField.INITIAL_CONFIGURATION ) + "\n";
        desc += "\nCrash configuration:\n" + report.get( ReportField.CRASH_CONFIGURATION ) + "\n";
        desc += "\nDisplay:\n" + report.get( ReportField.DISPLAY ) + "\n";
        desc += "\nShared preferences:\n" + report.get( ReportField.SHARED_PREFERENCES ) + "\n";
        desc += "\nDumpsys meminfo:\n" + report.get( ReportField.DUMPSYS_MEMINFO ) + "\n";

        return desc;
    }
    //--------------------------------------------------------------------------
    private static String booleanToYesNoString( boolean val )
    {
        // Renders flags as YES or NO in the log text.
        return val ? "YES" : "NO";
    }
    //--------------------------------------------------------------------------
}
