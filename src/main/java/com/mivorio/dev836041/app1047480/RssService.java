/*
 * Downloads one feed per request on the worker thread and streams it into a FeedImporter built on
 * the content resolver for the requested channel. A request sends FEED_STARTING, records the
 * refresh time per channel in preferences, picks parser handlers and runs the parser, then waits
 * for the importer to finish. If the feed was read to its end and the caller asked, it deletes
 * that channel's items with an older last_update, and it sends FEED_PROCESSED once the static
 * activeRequests count is back to zero. Network and parse errors become toasts posted to the main
 * thread through the handler made in onCreate.
 */
package com.mivorio.dev836041.app1047480;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;

public class RssService extends IntentService {
	/**
	 * channelId and url are overwritten by each request, and url is reset to "" before the extras
	 * are read.
	 */
	private long channelId=-1L;
	private String url="";
	/**
	 * The handler is made in onCreate on the main thread, so toasts run there. mainHandler keeps
	 * it reachable for the service's life; held only weakly, it was collected and toasts were lost.
	 */
	private WeakReference<Handler> handler=null;
	private Handler mainHandler;
	private FeedImporter feedImporter=null;
	private RssParser rssParser=new RssParser();
	/**
	 * Raised after FEED_STARTING and lowered after the importer finishes; FEED_PROCESSED is sent
	 * only when it reaches zero.
	 */
	private static int activeRequests=0;
	/**
	 * Static, so onDestroy can reach the object built for the request in progress; it is set back
	 * to null after each request.
	 */
	private static com.a.a.a_2<FeedImporter> currentParser;
	/**
	 * Toast.makeText needs a thread with a Looper, which the worker thread lacks, so the message
	 * is carried to the main-thread handler inside this runnable.
	 */
	final class ToastRunnable implements Runnable
	{
		String message;
		public ToastRunnable(String message)
		{
			this.message=message;
		}
		@Override
		public final void run()
		{
			Toast.makeText(RssService.this,message, Toast.LENGTH_SHORT).show();
		}
	}
	private void showToast(String message)
	{
		// The message is dropped without notice if no handler was made or its reference has been
		// cleared.
		if(handler!=null)
		{
			Handler h=handler.get();
			if(h!=null)
			{
				h.post(new ToastRunnable(message));
			}
		}
	}
	public RssService() {
		super("RssService");
	}
	@Override
	public void onCreate()
	{
		super.onCreate();
		mainHandler=new Handler();
		handler=new WeakReference<Handler>(mainHandler);
	}
	@Override
	public void onDestroy()
	{
		// Clears the e flag on any object still held from a running request, then drops the static
		// reference.
		if(currentParser!=null)
		{
			currentParser.e=false;
			currentParser=null;
		}
		super.onDestroy();
		
		
	}
	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle b=intent.getExtras();
		url="";
		// An intent without extras does nothing: there are no broadcasts, no counter change and no
		// import.
		if(b!=null)
		{
			// A missing CHANNEL_ID gives 0 from Bundle.getLong, and that id is still used for the
			// preference key and the delete.
			channelId=b.getLong("CHANNEL_ID");
			url=b.getString("URL");
			boolean mediaSupport=b.getBoolean("MEDIA_SUPPORT");
			// When FLICKR_ACTIVITY is true, the second branch runs, with a fixed RSS handler and
			// media support forced on.
			boolean usePictureUrl=b.getBoolean("FLICKR_ACTIVITY",false);
			Intent broadcast=new Intent();
			broadcast.setAction("com.mivorio.dev836041.app1047480.intent.action.FEED_STARTING");
			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			broadcast.putExtra("URL", url);
			broadcast.putExtra("STARTING", true);
			// This uses the global sendBroadcast, not a local broadcaster.
			sendBroadcast(broadcast);
			activeRequests++;
			
			// The same string is stored as the channel's refresh time and later used as the cutoff
			// in the delete, so both refer to one instant.
			String now=DateParser.now();
			String id=String.valueOf(channelId);
			SharedPreferences prefs;
			SharedPreferences.Editor edit;

			prefs=getSharedPreferences("com.mivorio.dev836041.app1047480.RssRefreshDates",Context.MODE_PRIVATE);
			if(prefs!=null)
			{
				edit=prefs.edit();
				if(edit!=null)
				{
					edit.putString(id, now);
					edit.commit();
				}
			}
			// Set once a feed is read to its end; only then are items missing from it removed.
			boolean parsed=false;
			if(usePictureUrl==false)
			{
				// The last argument is true only for a non-empty URL that contains the host string
				// checked here.
				feedImporter=new FeedImporter(this.getContentResolver(),channelId,mediaSupport,url!=null && !url.equals("") && url.contains("www.pinterest.com"));
				// The importer is started before parsing and ended by finish after both branches.
				feedImporter.start();

				// The user agent is set both as a system property and as a client parameter.
				System.setProperty("httpclient.useragent", "Mozilla/5.0 (com.mivorio.dev836041.app1047480)");
				HttpClient client = new DefaultHttpClient();
				HttpParams params = client.getParams();
				try {
					HttpGet httpGet;
					HttpResponse response;
					InputStream stream;
					httpGet= new HttpGet(url);
					//Set socket timeout. (10 Seconds)
					params.setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
					params.setParameter(CoreProtocolPNames.USER_AGENT, "Mozilla/5.0 (com.mivorio.dev836041.app1047480)");
					// Redirects are followed in this branch; the other branch turns them off.
					HttpClientParams.setRedirecting(params,true);
					response= client.execute(httpGet);

					HttpEntity resEntity = response.getEntity();    
	                InputStream is=resEntity.getContent();
	                Header contentEncoding=response.getFirstHeader("Content-Encoding");
	                //If the contentEncoding is not null and its equals to gzip,
	                //means we get the gzipped data so create the appropriate stream
	                if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
	                    stream=new GZIPInputStream(is);
	                } else {
	                    //If gzipped data is not received then proceed normally.
	                    stream=is;
	                }

	                SkipInputStream skipStream=null;
	                PushbackInputStream pushback=null;
	                
	                try
	                {
	                    // Peek at the first bytes to detect the feed type, then push them back.
	                    byte[] peekBuffer=new byte[1024];
	                    int bytesRead=-1;
	                    // SkipInputStream makes any skip called on the stream keep progressing by
	                    // reading single bytes when the wrapped stream skips none.
	                    skipStream=new SkipInputStream(stream);
	                    pushback=new PushbackInputStream(skipStream, peekBuffer.length);
	                    // A single read may return fewer than 1024 bytes, and only what arrived is
	                    // searched. The String is built from the whole buffer, and unfilled bytes
	                    // stay zero. Example: a body starting with an XML declaration followed by
	                    // an rss element inside the first 1024 bytes sets only isRss, so only the
	                    // RSS handler is registered.
	                    bytesRead=pushback.read(peekBuffer);
	                    String rdf="<rdf:RDF";
	                    String atom="<feed";
	                    String rss="<rss";
	                    String dest=new String(peekBuffer);
	                    
	                    boolean isRdf = dest.contains(rdf);
	                    boolean isAtom = dest.contains(atom);
	                    boolean isRss = dest.contains(rss);
	                    
	                    // Unreading the peeked bytes lets the parser see the document from its
	                    // first byte; it fits because the pushback buffer is as large as the peek
	                    // buffer. On an empty body bytesRead is -1 and nothing is pushed back.
	                    if (bytesRead>0) pushback.unread(peekBuffer, 0, bytesRead);
	                    if(!isRdf && !isAtom && !isRss) {
	                    	// No known root tag found: try RSS and Atom.
	                    	isRss=true;
	                    	isAtom=true;
	                    }
	    				// Register the handlers for the detected feed types.
	    				ArrayList<com.a.a.a.b> handlersList=new ArrayList<com.a.a.a.b>();
	    				// RDF registers two handlers, one from RdfHandler and one from
	    				// RdfItemHandler.
	    				if(isRdf) rssParser.addParser(handlersList, new RssParser.RdfHandler(),mediaSupport,true);
	    				if(isRdf) rssParser.addParser(handlersList, new RssParser.RdfItemHandler(),mediaSupport,true);
	    				if(isRss) rssParser.addParser(handlersList, new RssParser.RssHandler(mediaSupport),mediaSupport,true);
	    				if(isAtom) rssParser.addParser(handlersList, new RssParser.AtomHandler(),mediaSupport,true);
	    				com.a.a.a.b[] handlers=handlersList.toArray(new com.a.a.a.b[handlersList.size()]);
	    				// Assigned to the static before the call below so onDestroy can reach it
	    				// while that call runs.
	    				currentParser=new com.a.a.a_2<FeedImporter>(handlers);
	    				// create the parser with specified handlers
	    				currentParser.a(pushback, feedImporter);
	    				// Reached only if the call returns normally; any exception leaves parsed
	    				// false and keeps the delete from running.
	    				parsed=true;
	                }
	                catch(com.a.a.b b1)
	                {
						// com.a.a.b is caught before the general Exception, but both show the same
						// message.
						showToast(getString(R.string.error_parsing_xml));
	                }
	                catch(Exception e)
	                {
						showToast(getString(R.string.error_parsing_xml));
	                }
	                finally
	                {
	                	// Closing pushback closes skipStream and stream through the filter chain;
	                	// stream is closed directly as well, which covers the case where the
	                	// wrappers were never built.
	                	if (pushback!=null)
	                	{
	                		pushback.close();
	                    	pushback=null;
	                	}
	                    stream.close();
	                }
						

				}

				catch(UnknownHostException uhe)
				{
					showToast(getString(R.string.unable_to_resolve_host));
				}

				catch(IOException ioe)
				{
					showToast(ioe.getMessage());
				}
				catch(IllegalArgumentException iae)
				{
					showToast(iae.getMessage());
				}

				catch(IllegalStateException ise)
				{
					showToast(getString(R.string.invalid_url_unable_to_process_data));
				}

			}
			else
			{
				// Unlike the first branch, this one forces media support on, passes false for the
				// host flag, sends a shorter user agent, does not follow redirects and does not
				// peek at the body.
				feedImporter=new FeedImporter(this.getContentResolver(),channelId,true,false);
				feedImporter.start();
				System.setProperty("httpclient.useragent", "com.mivorio.dev836041.app1047480");
				HttpClient client = new DefaultHttpClient();
				HttpParams params = client.getParams();
				try {
					HttpGet httpGet;
					HttpResponse response;
					InputStream stream;
					httpGet= new HttpGet(url);
					//Set socket timeout. (10 Seconds)
					params.setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
					HttpClientParams.setRedirecting(params,false);
					response= client.execute(httpGet);
					HttpEntity resEntity = response.getEntity();    
					InputStream is=resEntity.getContent();
					Header contentEncoding=response.getFirstHeader("Content-Encoding");
					//If the contentEncoding is not null and its equals to gzip,
					//means we get the gzipped data so create the appropriate stream
					if (contentEncoding != null  && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
						stream=new GZIPInputStream(is);
					} else {
						//If gzipped data is not received then proceed normally.
						stream=is;
					}
					
		 			PushbackInputStream pis = null;
		 			try
					{
		 				// Nothing is read ahead here; the pushback wrapper only passes the stream
		 				// on to the parser.
		 				pis = new PushbackInputStream(stream, 1024);

						ArrayList<com.a.a.a.b> handlersList=new ArrayList<com.a.a.a.b>();
						rssParser.addParser(handlersList, new RssParser.RssHandler(true),true,false);
						com.a.a.a.b[] handlers=handlersList.toArray(new com.a.a.a.b[handlersList.size()]);
						currentParser=new com.a.a.a_2<FeedImporter>(handlers);

						currentParser.a(pis, feedImporter);
						parsed=true;
					}
					catch(com.a.a.b b1)
					{
						showToast(getString(R.string.error_parsing_xml));
					}
					catch(Exception e)
					{
						showToast(getString(R.string.error_parsing_xml));
					}
					finally
 			{
	 				if (pis != null)
	 				{
	 					pis.close();
		 			}
	 				stream.close();
 			}
				}
				catch(UnknownHostException uhe)
				{
					showToast(getString(R.string.unable_to_resolve_host));
				}
				catch(IOException ioe)
				{
					showToast(ioe.getMessage());
				}
				catch(IllegalArgumentException iae)
				{
					showToast(iae.getMessage());
				}
				catch(IllegalStateException ise)
				{
					showToast(getString(R.string.invalid_url_unable_to_process_data));
				}
			}
			// wait for items to be written before going on...
			feedImporter.finish();
			activeRequests--;
			// delete old items... no longer available in the feed, once it was read whole...

			if (parsed && b.getBoolean("REMOVE_ITEMS_NOT_IN_FEED", false))
			{
				ContentResolver resolver=getContentResolver();
				resolver.delete(RssContract.ItemsTable.CONTENT_URI, "channel_id= ? AND last_update < ?",new String[]{String.valueOf(channelId),now});
			}

			// If another request has raised the counter and not yet lowered it, no FEED_PROCESSED
			// is sent here.
			if(activeRequests==0)
			{
				broadcast=new Intent();
				broadcast.setAction("com.mivorio.dev836041.app1047480.intent.action.FEED_PROCESSED");
				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				broadcast.putExtra("URL", url);
				broadcast.putExtra("STARTING", false);
				sendBroadcast(broadcast);
			}
			if(currentParser!=null)
			{
				currentParser=null;
			}
		}
	}
	/**
	 * Only skip is changed; reads pass straight through to the wrapped stream.
	 */
	static final class SkipInputStream extends FilterInputStream {
		
		public SkipInputStream(InputStream in) {
			super(in);
		}

		/**
		 * Skips bytes, reading single bytes when the underlying stream skips none.
		 */
		@Override
		public final long skip(long byteCount) throws IOException
		{
			long skipped = 0;
			while (skipped < byteCount)
			{
				// Example: skip(10) where the wrapped stream skips 0 reads one byte, so skipped
				// becomes 1, and the next pass asks for 9. If read returns -1 at end of stream,
				// the loop stops and returns fewer than requested.
				long delta = this.in.skip(byteCount - skipped);
				if (delta == 0)
				{
					if (this.read() >= 0) skipped++; else
					{
						break;
					}
				}
				else
				{
					skipped = skipped + delta;
				}
			}
			return skipped;				
		}
	}

}
