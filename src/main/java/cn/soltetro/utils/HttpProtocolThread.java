/*
 * Fetches one HTTP radio resource over a raw socket. Depending on the response it either returns a
 * new URL to try, or decodes an MP3/ICY, FLV, ASF or HLS stream into payloads for the thread's
 * cache. runTask sends a hand-built GET request and reads the response header one byte at a time
 * up to the blank line. It then branches on the status, any Location header and the Content-Type.
 * Results are left in shared objects: playData.m_shoutcastUrl for redirects and playlist entries,
 * thread.iM3uUrlItems and thread.curM3U8Index for playlist progress across calls, and many
 * playbackEngine fields for format parameters, while the integer result tells these cases apart.
 */
package cn.soltetro.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import cn.soltetro.pad.bean.SolteTro_ItemPayload;
import cn.soltetro.pad.bean.SolteTro_M3u8List;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Socket;
import java.net.URL;
import java.util.Vector;

/**
 * Holds only static code; all state lives in the PlaybackEngine, PlayEngineData and
 * DataSupportLiveThread objects passed to runTask.
 */
public class HttpProtocolThread {

	// true if the list already holds a segment with this id
	private static boolean sameDataM3u8(String data,Vector<SolteTro_M3u8List> iM3uUrlItems)
	{
		// Linear scan using String.equals, so a segment line counts as already seen only on an
		// exact, case-sensitive match.
		boolean ret = false;
		for(int num=0;num<iM3uUrlItems.size();num++)
		{
			if (iM3uUrlItems.get(num).M3u8FileID.equals(data))
			{
				ret = true;
				break;
			}
		}
		LogUtils.DebugLog("hls sameDataM3u8 ret "+ ret);
		return ret;
	}

	/**
	 * Returns 0 when the thread is stopped, -1 on I/O or parse failure, and -2 for content types
	 * or FLV sound formats it does not decode. It returns -5 when GetErrorPara reports 1 during
	 * MP3 streaming, and 1003 after storing a redirect or playlist URL in playData.m_shoutcastUrl,
	 * after downloading HLS segments, or when a reloaded playlist has nothing new. It returns 1008
	 * after moving m_shoutcastUrlIndex to another pls entry.
	 */
	@SuppressLint({ "UseValueOf", "UseValueOf", "UseValueOf", "UseValueOf" })
	public static int runTask(PlaybackEngine playbackEngine, PlayEngineData playData, DataSupportLiveThread  thread){
		LogUtils.DebugLog("PlayEngineManager hls HttpProtocolThread run begin ");
		playbackEngine.httpProtocol = 1;
		CommUtils.setThreadPrioritySecHigh();
		Socket socket = null;
		OutputStream os = null;
		DataInputStream is = null;
		try {
			
			// Installs a process-wide default Authenticator that answers every authentication
			// request with an empty user name and password; the HttpURLConnection segment
			// downloads further down run under it.
			Authenticator.setDefault(new Authenticator() {  
			    protected PasswordAuthentication getPasswordAuthentication() {  
			        return new PasswordAuthentication("","".toCharArray());  
			    }
			});
			socket = new Socket();
			
			// The message with third argument 1 is sent only while the URL/segment list is empty,
			// so HLS reloads and pls retries, which have already filled the list, do not repeat
			// it.
			if (thread.iM3uUrlItems != null && thread.iM3uUrlItems.size() == 0)
			{
				LogUtils.DebugLog("hls PlaybackEngine.MSG_ARG2_PLAY_STATE_CONNECTION");
				playbackEngine.DemandSendMsgToUI(1000, 1, 1);
			}
			
			// custom stations: resolve the server address to an IP first
			if (playbackEngine.isFromSrvRadio() == false)
			{
				LogUtils.DebugLog("PlayEngineManager Http_Protocol \u4f7f\u7528\u81ea\u5b9a\u4e49\u7535\u53f0 playData.m_address " +playData.m_address + " getAddressbyName " +playbackEngine.getAddressbyName);
				// When resolution yields an IP, m_address is overwritten in playData itself, so
				// later calls with the same object connect to the IP directly; m_host, used for
				// the Host header, changes too only when getAddressbyName is 0.
				String ip = PlaybackEngine.getIPbyServer(playData.m_address);
				if (!TextUtils.isEmpty(ip))
				{
					playData.m_address = ip;
					if (playbackEngine.getAddressbyName == 0)
					{
						playData.m_host = ip;
					}
				}
			}
			
			LogUtils.DebugLog("hls PlayEngineManager Http_Protocol Domin " + playData.m_address + " playData.m_port="+playData.m_port  + " playData.m_host " + playData.m_host);
			// m_address may still be a host name here, so it is resolved again; the port string
			// goes through convert2int, and both the connect and every later socket read time out
			// after 15 seconds.
			InetAddress serverAddr = InetAddress.getByName(playData.m_address);
			InetSocketAddress isa = new InetSocketAddress(serverAddr.getHostAddress() ,
					CommUtils.convert2int(playData.m_port));
			LogUtils.DebugLog("hls PlayEngineManager connect start" + " isa: " + isa);
			socket.connect(isa , 15000);
			LogUtils.DebugLog("hls PlayEngineManager connect end");
			socket.setSoTimeout(15000);
			socket.setKeepAlive(true);
			
			// The path is sent as "/" followed by m_path, so m_path is kept without a leading
			// slash: "live/a.m3u8" becomes "GET /live/a.m3u8". The icy-metadata:1 header lets an
			// ICY server interleave metadata, which the MP3 branch skips using icy-metaint.
			String sendM = "GET /"+playData.m_path  + " HTTP/1.1\r\n"
					+ "Accept: */*\r\n"
					+ "User-Agent: NSPlayer/4.1.0.3937\r\n"
					+ "Host: "+playData.m_host  + "\r\n"
							+ "Referer: http://bfq.cnr.cn/bfq2010/zgzs.html\r\n"
							+ "Pragma: no-cache,rate=1.000000,stream-time=0,stream-offset=4294967295:4294967295,request-context=2,max-duration=0\r\n"
							+ "Pragma: xPlayStrm=1\r\n"
							+ "Pragma: xClientGUID={3300AD50-2C39-46c0-AE0A-EB8774A38239}\r\n"
							+ "icy-metadata:1\r\n"
							+ "Connection:Keep-Alive\r\n"
							+ "Pragma: stream-switch-count=1\r\n"
							+ "Pragma: stream-switch-entry=ffff:1:0 \r\n"
							+ "\r\n";
			LogUtils.DebugLog("hls sendM"+sendM);
			
			os = socket.getOutputStream();
			is = new DataInputStream(socket.getInputStream());
			os.write(sendM.getBytes());

			// swap is a one-byte buffer reused by every byte-wise read below; readLen serves only
			// to detect end of stream, since a successful read fills exactly that one byte.
			int customLen = 1 ;
			int readLen = 0 ;
			byte[] swap = new byte[customLen];
			// afterLineFeed is 1 when the previous byte was "\n"; a "\r" arriving in that state
			// marks the "\r\n\r\n" that ends the header.
			int afterLineFeed = 0;
			StringBuffer swapHeader = new StringBuffer(1*1024);
			// needWait and loop are set only on the HLS path: loop is the first list index to
			// download, and needWait makes the method call waitForHls before returning.
			int needWait = 0;
			int loop = 0;
			
			if (thread.iM3uUrlItems != null && thread.iM3uUrlItems.size() == 0)
			{
				LogUtils.DebugLog("hls PlaybackEngine.MSG_ARG2_PLAY_STATE_INTERACTION");
				playbackEngine.DemandSendMsgToUI(1000, 1, 2);
			}

			// read the response header byte by byte; leaving this loop means new HLS segments were found
			while (true) {
				// The stop flag is checked before every header byte, so a stop takes effect at the
				// next byte or, on a silent server, after the 15-second read timeout.
				if (thread.isStop()) {
					socket.close();
					is.close();
					os.close();
					return 0;
				}
				
				// End of stream before the blank line is treated as a failed connection.
				if ((readLen = is.read(swap)) < 0) {
					socket.close();
					is.close();
					os.close();
					return -1;
				}
				String tmp = new String(swap);

				swapHeader.append(tmp);

				if (afterLineFeed == 1) {
					if (tmp.equals("\r")) {
						// empty line: the header is complete
						is.read(swap);

						tmp = new String(swap);

						swapHeader.append(tmp);
						
						LogUtils.DebugLog("hls PlayEngineManager response" + swapHeader);
						
						// The status is matched as " 200" starting at the first space: "HTTP/1.1
						// 200 OK" has its first space at index 8 and passes, as does "ICY 200 OK".
						// Any other status passes only if the word "location" appears somewhere in
						// the header.
						if (!swapHeader.toString().startsWith(" 200", swapHeader.indexOf(" ")) 
								&& !CommUtils.existIgnoreCase(swapHeader.toString(), "location"))
						{
							// pls_Flag is set once an earlier call received a pls playlist; a
							// failing entry then moves m_shoutcastUrlIndex on, say from 0 to 1,
							// and returns 1008 with entry 1 in m_shoutcastUrl, until the index
							// runs past the list and the call returns -1.
							if (thread.pls_Flag == 1)
							{
								playbackEngine.m_shoutcastUrlIndex ++;
								if (thread.iM3uUrlItems.size() > playbackEngine.m_shoutcastUrlIndex)
								{
									String realUrl = thread.iM3uUrlItems.get(playbackEngine.m_shoutcastUrlIndex).ShoucastURL;
									LogUtils.DebugLog("hls m3u8\u76841\u7ea7url: "+ realUrl);
									if (CommUtils.existIndexIgnoreCase(realUrl, "http://") < 0)
									{
										socket.close();
										is.close();
										os.close();
										LogUtils.DebugLog("hls \u5931\u8d25\u91cd\u65b0\u8fde\u63a5");
										return -1;
									}
									playData.m_shoutcastUrl = realUrl;
									socket.close();
									is.close();
									os.close();
									return 1008;
								}
							}
							socket.close();
							is.close();
							os.close();
							return -1;
						}
						
						if (CommUtils.existIgnoreCase(swapHeader.toString(), "location"))
						{
							int locationIndex = CommUtils.existIndexIgnoreCase(swapHeader.toString(), "location");
							String fromLocation =  swapHeader.toString().substring(locationIndex, swapHeader.toString().length());
							int endIndex = fromLocation.indexOf("\r");
							// skip "Location: "
							String subAddress =  fromLocation.substring(10, endIndex );
							
							if (CommUtils.existIndexIgnoreCase(subAddress, "http://") < 0)
							{
								socket.close();
								is.close();
								os.close();
								return -1;
							}
							playData.m_shoutcastUrl = subAddress;
							socket.close();
							is.close();
							os.close();
							return 1003;
						}

						String line = null;
						String[] pValues = null;
						// The last Content-Type line wins; splitting on ":" keeps only the text up
						// to the next colon, for example " audio/mpeg" with its leading space,
						// which is stripped right after the loop.
						if (CommUtils.existIgnoreCase(swapHeader.toString(), "content-type"))
						{
							InputStream inputStream = new ByteArrayInputStream(
									swapHeader.toString().getBytes());
							InputStreamReader isr = new InputStreamReader(inputStream); 
							BufferedReader br = new BufferedReader(isr);
							String contentType = "";

							while ((line = br.readLine()) != null) {				
								if (line.indexOf(":") >= 0){
									pValues = line.split("\\:");
									if (pValues.length >= 2 && CommUtils.equalsIgnoreCase(pValues[0], "content-type")) {
										contentType = pValues[1];
									}
								}
							}
							
							contentType = contentType.replaceAll(" ", "");
							if (CommUtils.existIgnoreCase(contentType, "audio/x-scpls"))
							{
								thread.pls_Flag = 1;
								if (CommUtils.existIgnoreCase(swapHeader.toString(), "content-length"))
								{
									// GetContentLengthJNI takes the length from the raw header
									// bytes; readFully then blocks until the whole body has
									// arrived, or throws EOFException into the outer catch if the
									// connection ends first.
									int url_len = playbackEngine.GetContentLengthJNI(swapHeader.toString().getBytes());  
									LogUtils.DebugLog("pls url_len" + url_len);
									if (url_len < 0)
									{
										socket.close();
										is.close();
										os.close();
										return -1;
									}
									byte[] urlContent = new byte[url_len];
									is.readFully(urlContent);									

									String url_Content =new String(urlContent);									
									InputStream inputStream1 = new ByteArrayInputStream(
											url_Content.getBytes());
									InputStreamReader isr1 = new InputStreamReader(inputStream1); 
									BufferedReader br1 = new BufferedReader(isr1);
									SolteTro_M3u8List tmpItem = null;
									while ((line = br1.readLine()) != null) {
										if (CommUtils.existIgnoreCase(line, "File"))
										{
											pValues = line.split("=");
											if (pValues.length >= 2) {
												tmpItem = new SolteTro_M3u8List();
												tmpItem.ShoucastURL = pValues[1];
												LogUtils.DebugLog("pls tmpItem.ShoucastURL"+ tmpItem.ShoucastURL );
												thread.iM3uUrlItems.add(tmpItem);
											}
										}
									}
									
									// If there is no Content-Length or the index lies past the
									// list, nothing returns here and the code falls through to the
									// generic header parse, where the audio/x-scpls check returns
									// -2 unless an earlier branch returns first.
									if (thread.iM3uUrlItems.size() > playbackEngine.m_shoutcastUrlIndex)
									{
										String realUrl = thread.iM3uUrlItems.get(playbackEngine.m_shoutcastUrlIndex).ShoucastURL;
										LogUtils.DebugLog("pls realUrl: "+ realUrl);
										if (CommUtils.existIndexIgnoreCase(realUrl, "http://") < 0)
										{
											socket.close();
											is.close();
											os.close();
											LogUtils.DebugLog("hls \u5931\u8d25\u91cd\u65b0\u8fde\u63a5");
											return -1;
										}
										playData.m_shoutcastUrl = realUrl;
										socket.close();
										is.close();
										os.close();
										return 1008;
									}										
								}
							}
							
							if (CommUtils.existIgnoreCase(contentType, "mpegurl"))
							{							
								String url_Content;
								if (!CommUtils.existIgnoreCase(swapHeader.toString(), "content-length"))
								{
									// no length given: read the first line (chunk size when chunked)
									int readcount = 0;
									StringBuffer tmpResponse = new StringBuffer(1*1024);
									while (true)
									{
										if (thread.isStop()) {
											socket.close();
											is.close();
											os.close();
											return 0;
										}
										readLen = is.read(swap);
										// End of stream before any byte counts as failure; after
										// at least one byte it just ends the line.
										if (readLen < 0 && readcount == 0) {
											socket.close();
											is.close();
											os.close();
											return -1;
										}
										if (readLen < 0 && readcount > 0)
										{
											break;
										}
										tmp = new String(swap);
										readcount ++;
										if ( tmp.equals("\r") || tmp.equals("\n")) {
											break;
										}
										tmpResponse.append(tmp);
									}
									url_Content = tmpResponse.toString();
									// For a chunked reply the first line is the chunk size in hex,
									// so "1a3" means 419 bytes are read as the playlist; only that
									// first chunk is used. Without chunking and without
									// Content-Length, the playlist is just that first line.
									if (CommUtils.existIgnoreCase(swapHeader.toString(), "chunked"))
									{
										url_Content = url_Content.replaceAll(" ", "");
										int datalen = CommUtils.convert2int(url_Content, 16);
										
										if (datalen <= 0)
										{
											socket.close();
											is.close();
											os.close();
											return -1;
										}
										byte[] urlContent = new byte[datalen];
										is.readFully(urlContent);									
										url_Content =new String(urlContent);
									}
									
								}
								else
								{
									int url_len = playbackEngine.GetContentLengthJNI(swapHeader.toString().getBytes());  
									if (url_len < 0)
									{
										socket.close();
										is.close();
										os.close();
										return -1;
									}
									byte[] urlContent = new byte[url_len];
									is.readFully(urlContent);
									url_Content =new String(urlContent);
								}
								
								String realUrl = "";
								InputStream isparam1 = new ByteArrayInputStream(
																url_Content.getBytes());
								InputStreamReader isr2 = new InputStreamReader(isparam1); 
								BufferedReader br2 = new BufferedReader(isr2);
								// findExInf marks that the previous line was #EXTINF, findNewTs
								// records that at least one unseen segment was appended, and
								// tsTimeStamp keeps the most recent #EXTINF duration.
								boolean findExInf = false;
								boolean findNewTs = false;
								double tsTimeStamp = 0;
								while ((line = br2.readLine()) != null) {
									// the line after #EXTINF names a segment
									if (findExInf == true)
									{
										findExInf = false;
										// Segment lines are appended only when not already listed,
										// so reloading a live playlist adds just its new tail.
										// hls_Flag on both thread and engine switches later calls
										// to the reload behaviour below, and hls_timeStamp is the
										// duration truncated: 9.984 becomes 9.
										if (sameDataM3u8(line, thread.iM3uUrlItems) == false)
										{
											SolteTro_M3u8List tmpItem = new SolteTro_M3u8List();
											tmpItem.M3u8FileID = line;
											tmpItem.timeStamp = tsTimeStamp;
											thread.iM3uUrlItems.addElement(tmpItem);
											findNewTs = true;
											thread.hls_Flag = 1;
											playbackEngine.hls_flag = 1;
											playbackEngine.hls_timeStamp = (int)tsTimeStamp;
											LogUtils.DebugLog("hls tmpItem.M3u8FileID "+ tmpItem.M3u8FileID+  " playbackEngine.hls_timeStamp " +playbackEngine.hls_timeStamp);
										}											
									}
									
									if (line.indexOf("#") >= 0)
									{
										if (CommUtils.existIgnoreCase(line, "#EXTINF"))
										{
											// The duration is the text between the first ":" and
											// the first ",": "#EXTINF:10.0,title" gives 10.0.
											tsTimeStamp = CommUtils.StringToDouble(line.substring(line.indexOf(":")+1).split(",", 2)[0]);
											findExInf = true;
										}										
										
										// Every tag or comment line stops here, so only URI lines
										// reach the checks below.
										continue;
									}
									if (CommUtils.existIndexIgnoreCase(line, "http://")>= 0)
									{
										// Any absolute URI, including a segment line that is
										// absolute, is also stored as a ShoucastURL entry, and the
										// index is reset so entry 0 of the list is the one chosen
										// below.
										playbackEngine.m_shoutcastUrlIndex = 0;
										SolteTro_M3u8List tmpItem = new SolteTro_M3u8List();
										tmpItem.ShoucastURL = line;
										thread.iM3uUrlItems.addElement(tmpItem);
									}
									else if (CommUtils.existIgnoreCase(line, "m3u8"))
									{
										int count = playData.m_path.lastIndexOf("/");
										String path = "";
										if (count >= 0)
										{
											path = playData.m_path.substring(0 , count);
										}
										
										String subPath = path + "/" + line;
										String totalUrlString = "http://" + playData.m_host +"/"+ subPath;
										playbackEngine.m_shoutcastUrlIndex = 0;
										SolteTro_M3u8List tmpItem = new SolteTro_M3u8List();
										tmpItem.ShoucastURL = totalUrlString;
										thread.iM3uUrlItems.addElement(tmpItem);
									}
								}
								
								// If new segments were found, the code leaves the header loop for
								// the download loop, starting at curM3U8Index. On a reload with
								// nothing new it waits through waitForHls and returns 1003.
								// Otherwise the list held playlist URLs only, and the entry at
								// m_shoutcastUrlIndex becomes the next URL.
								if (thread.iM3uUrlItems.size() >= 1)
								{
									if (findNewTs == true)
									{
										needWait = 1;
										loop = thread.curM3U8Index;
										break;
									}
									if (thread.hls_Flag == 1)
									{
										// no new segments yet: wait and reload the playlist
										socket.close();
										is.close();
										os.close();
										playbackEngine.waitForHls();
										LogUtils.DebugLog("hls \u6ca1\u6709\u65b0\u7684\u5730\u5740\u8f6e\u7a7a : ");
										return 1003;
									}
									realUrl = thread.iM3uUrlItems.get(playbackEngine.m_shoutcastUrlIndex).ShoucastURL;
								}
								// An empty list leaves realUrl empty, which fails this test and
								// returns -1.
								if (CommUtils.existIndexIgnoreCase(realUrl, "http://") < 0)
								{
									socket.close();
									is.close();
									os.close();
									return -1;
								}
								LogUtils.DebugLog("hls realUrl: "+ realUrl);
								playData.m_shoutcastUrl = realUrl;
								socket.close();
								is.close();
								os.close();
								return 1003;
							}
						}
							
						// Second pass over the header for a stream response: it picks up
						// Content-Type, icy-metaint and, for pls entries, Content-Length; values
						// keep their leading spaces until stripped below.
						InputStream isparam1 = new ByteArrayInputStream(
								swapHeader.toString().getBytes());
						InputStreamReader isr2 = new InputStreamReader(isparam1); 
						BufferedReader br2 = new BufferedReader(isr2);
						String audioType = "";
						String metaintLength = "";
						boolean getMetaintLen = false;
						while ((line = br2.readLine()) != null) {				
							if (line.indexOf(":") >= 0){
								pValues = line.split("\\:");
								if (pValues.length >= 2) {
									String headerName = pValues[0];
									if (CommUtils.equalsIgnoreCase(headerName, "content-type")) {
										audioType = pValues[1];
									}

									if (CommUtils.equalsIgnoreCase(headerName, "icy-metaint"))
									{
										metaintLength = pValues[1];
										getMetaintLen = true;
									}
									
									if (CommUtils.equalsIgnoreCase(headerName, "content-length"))
									{
										// a pls entry that is not a stream: try the next entry
										if (thread.pls_Flag == 1)
										{
											// This returns 1008 from inside the header scan,
											// before the Content-Type of this response is
											// evaluated at all.
											playbackEngine.m_shoutcastUrlIndex ++;
											if (thread.iM3uUrlItems.size() > playbackEngine.m_shoutcastUrlIndex)
											{
												String realUrl = thread.iM3uUrlItems.get(playbackEngine.m_shoutcastUrlIndex).ShoucastURL;
												LogUtils.DebugLog("hls m3u8\u76841\u7ea7url: "+ realUrl);
												if (CommUtils.existIndexIgnoreCase(realUrl, "http://") < 0)
												{
													socket.close();
													is.close();
													os.close();
													LogUtils.DebugLog("hls \u5931\u8d25\u91cd\u65b0\u8fde\u63a5");
													return -1;
												}
												playData.m_shoutcastUrl = realUrl;
												socket.close();
												is.close();
												os.close();
												return 1008;
											}
										}
									}
									
								}
							}
						}						
						
						audioType = audioType.replaceAll(" ", "");
						LogUtils.DebugLog("PlaybackEngine audioTypeTrim" 
								+ audioType);
						// audio/mpeg, audio/mp3 or the text "icy" anywhere in the header selects
						// the MP3 branch, which is tested before FLV and ASF.
						if (CommUtils.existIgnoreCase(audioType, "audio/mpeg") || CommUtils.existIgnoreCase(audioType, "audio/mp3") || CommUtils.existIgnoreCase(swapHeader.toString(), "icy"))
						{
							int mtaint;
							// Chunk size comes from icy-metaint, e.g. "icy-metaint: 16000" gives
							// 16000 audio bytes between metadata blocks; without that header,
							// fixed 48000-byte chunks are read and no metadata is skipped.
							if (getMetaintLen == true)
							{
								metaintLength = metaintLength.replaceAll(" ", "");
								mtaint = CommUtils.convert2int(metaintLength);
							}
							else
							{
								mtaint = 48000; 
							}
							
							playbackEngine.m_audioMode = 1002;
							thread.notifyHaveDataType(playbackEngine.m_audioMode);
							playbackEngine.DemandSendMsgToUI(1000, 1, 3);
							playbackEngine.heartPara.container="shoutcast";
							playbackEngine.heartPara.audio_Content="mp3";
							// Each pass adds the chunk size to m_capacity before reading, stores
							// the whole chunk as one payload tagged with m_audioMode 1002, records
							// it when recording, and resets reconnectCount. After a stop ends this
							// loop, an audio/mpeg or audio/mp3 stream runs on into the ASF loop,
							// which sees the stop and returns 0.
							while (true)
							{
								if (thread.isStop())
								{
									break;
								}
								
								if (playbackEngine.GetErrorPara() == 1)
								{
									socket.close();
									is.close();
									os.close();
									return -5;
								}
								playbackEngine.m_capacity += mtaint;
								playbackEngine.sendCapacityToUI(playbackEngine.m_capacity);
								byte[] frame = new byte[mtaint];
								is.readFully(frame);
								if (thread.isStop())
								{
									break;
								}
								LogUtils.DebugLog("PlayEngineManager Buffering mtaint " + mtaint);
								SolteTro_ItemPayload hd = new SolteTro_ItemPayload();
								hd.data = frame;
								hd.rangeSize = mtaint;
								hd.codeformat = playbackEngine.m_audioMode;
								thread.downloadCacheMgr.addBuffer(hd);
								playbackEngine.reconnectCount = 0;
								if (thread.recordThread != null && thread.recordThread.isRecord())
								{
									thread.recordThread.writeFile(frame);	
								}
								
								if (getMetaintLen == true)
								{
									// skip the icy metadata block that follows every mtaint bytes
									byte[] metaLen = new byte[1];
									// The single length byte is turned into a byte count by
									// GetMetaLen, and that many metadata bytes are read and
									// dropped, leaving the stream at the start of the next audio
									// chunk.
									is.read(metaLen);
									int metalen = playbackEngine.GetMetaLen(metaLen);
									byte[] metaData = new byte[metalen];
									is.readFully(metaData);
								}
							}
						}

						if (CommUtils.existIgnoreCase(audioType, "flv"))
						{
							// Bytes are discarded until the signature "FLV" appears; flvRecvEnd
							// counts how much of it has matched, and any "F" restarts the match,
							// so "FFLV" and "FLFLV" are both found.
							int flvRecvEnd = 0;
							playbackEngine.AACTimeLastStamp = 0;
							// skip to the "FLV" signature
							while (true)
							{
								if (thread.isStop()) {
									break;
								}
								if ((readLen = is.read(swap)) < 0) {
									socket.close();
									is.close();
									os.close();
									return -1;
								}								
								String flvChar = new String(swap);
								if (flvChar.equals("V") && flvRecvEnd == 2)
								{
									break;
								}
								else if (flvChar.equals("L") && flvRecvEnd == 1)
								{
									flvRecvEnd = 2;
								}
								if (flvChar.equals("F"))
								{
									flvRecvEnd = 1;
								}
							}
							is.read();// version
							int flvType = is.read();// flags: 4 audio only, 5 audio and video
							int videoSpace = 0;
							// Video tags are skipped as whole tags only when the flags byte is 5;
							// with any other value they are scanned byte by byte like unknown
							// data.
							if (flvType == 0x04)
							{
								videoSpace = 0;							
							}
							if (flvType == 0x05)
							{
								videoSpace = 1;
							}
							
							// With the standard nine-byte FLV header, these nine bytes are its
							// data offset, the first previous tag size and the type byte of the
							// first tag. That tag's 3-byte size is then read as hex text: bytes 00
							// 01 2c give "00012c", which is 300.
							byte[] headerbyte = new byte[9];
							is.readFully(headerbyte);						
							String str1 = "";

							str1 = Integer.toHexString(is.read());
							while(str1.length() < 2){  str1 = "0" + str1; }
							String str2="";

							str2 = Integer.toHexString(is.read()); 
							while(str2.length() < 2){  str2 = "0" + str2; }
							String str3="";

							str3 = Integer.toHexString(is.read());
							while(str3.length() < 2){  str3 = "0" + str3; }
							String str = str1+str2+str3;
							int metaLen = Integer.valueOf(str, 16);
							if (metaLen+7+4 <= 0)
							{
								socket.close();
								is.close();
								os.close();
								return -1;
							}
							// headerTime takes the first tag's 4 timestamp bytes and is zeroed,
							// because it is reused as the zero timestamp copied into flvRealFile.
							byte[] headerTime = new byte[4];
							is.readFully(headerTime);
							headerTime[0] = 0x00;
							headerTime[1] = 0x00;
							headerTime[2] = 0x00;
							headerTime[3] = 0x00;
							// metaLen + 7 covers the 3-byte stream id, the tag data and the 4-byte
							// previous tag size, leaving the stream on the next tag's type byte.
							byte[] headermetaData = new byte[metaLen+7];
							is.readFully(headermetaData);						
							// collects the first audio tag, kept as flvRealFile
							byte[] templeBuffer = new byte[1000];
							int templeBufferPos = 0;
							playbackEngine.DemandSendMsgToUI(1000, 1, 3);
							while (true)
							{
								if (thread.isStop()) {
									break;
								}
								// Each pass reads one tag type byte. Script tags (0x12) and, with
								// videoSpace 1, video tags (0x09) are skipped whole; any other
								// byte except 0x08 is dropped and the next byte tried.
								int firstByte = is.read();									
								if (firstByte < 0) {
									socket.close();
									is.close();
									os.close();
									return -1;
								}
								if (firstByte == 0x12)// script tag
								{
									str1="";

									str1 = Integer.toHexString(is.read());
									while(str1.length() < 2){  str1 = "0" + str1; }
									str2="";

									str2 = Integer.toHexString(is.read());
									while(str2.length() < 2){  str2 = "0" + str2; }
									str3="";

									str3 = Integer.toHexString(is.read());
									while(str3.length() < 2){  str3 = "0" + str3; }
									str = str1+str2+str3;
									metaLen = Integer.valueOf(str, 16);								
									if (metaLen+7+4 <= 0)
									{
										socket.close();
										is.close();
										os.close();
										return -1;
									}
									// The skip covers the 7 remaining header bytes (timestamp and
									// stream id), the data and the previous tag size, so a
									// 300-byte script tag skips 311 bytes.
									byte[] skippedTag = new byte[metaLen+7+4];
									is.readFully(skippedTag);
									continue;
								}

								if (videoSpace == 1 && firstByte == 0x09)// video tag
								{
									str1="";

									str1 = Integer.toHexString(is.read());
									while(str1.length() < 2){  str1 = "0" + str1; }
									str2="";

									str2 = Integer.toHexString(is.read());
									while(str2.length() < 2){  str2 = "0" + str2; }
									str3="";

									str3 = Integer.toHexString(is.read());
									while(str3.length() < 2){  str3 = "0" + str3; }
									str = str1+str2+str3;
									metaLen = Integer.valueOf(str, 16);								
									if (metaLen+7+4 <= 0)
									{
										socket.close();
										is.close();
										os.close();
										return -1;
									}
									byte[] skippedTag = new byte[metaLen+7+4];
									is.readFully(skippedTag);
								}


								if (firstByte == 0x08)// audio tag
								{
									// While the format is unknown (m_getInitPara 0), every byte of
									// this first audio tag is also copied into templeBuffer, so
									// flvRealFile can be built from it.
									if (thread.m_getInitPara == 0)
									{
										templeBuffer[templeBufferPos] = new Integer(firstByte).byteValue();
										templeBufferPos ++;
									}

									str1="";

									firstByte= is.read();
									str1 = Integer.toHexString(firstByte);
									while(str1.length() < 2){  str1 = "0" + str1; }
									if (thread.m_getInitPara == 0)
									{
										templeBuffer[templeBufferPos] = new Integer(firstByte).byteValue();
										templeBufferPos ++;
									}																		
									str2="";

									firstByte = is.read();
									str2 = Integer.toHexString(firstByte); 
									while(str2.length() < 2){  str2 = "0" + str2; }
									if (thread.m_getInitPara == 0)
									{
										templeBuffer[templeBufferPos] = new Integer(firstByte).byteValue();
										templeBufferPos ++;
									}
									str3="";

									firstByte = is.read();
									str3 = Integer.toHexString(firstByte);
									while(str3.length() < 2){  str3 = "0" + str3; }
									if (thread.m_getInitPara == 0)
									{
										templeBuffer[templeBufferPos] = new Integer(firstByte).byteValue();
										templeBufferPos ++;
									}
									str = str1+str2+str3;
									metaLen = Integer.valueOf(str, 16);
									String str4="";

									str1="";

									str1 = Integer.toHexString(is.read());
									while(str1.length() < 2){  str1 = "0" + str1; }
									str2="";

									str2 = Integer.toHexString(is.read()); 
									while(str2.length() < 2){  str2 = "0" + str2; }
									str3="";

									str3 = Integer.toHexString(is.read()); 
									while(str3.length() < 2){  str3 = "0" + str3; }
									str4="";

									str4 = Integer.toHexString(is.read()); 
									while(str4.length() < 2){  str4 = "0" + str4; }
									// the fourth byte is the extended (upper) timestamp byte
									str = str4+str1+str2+str3;

									// The extension byte becomes the most significant part: lower
									// bytes 00 03 e8 with extension 00 give "000003e8", i.e. 1000.
									// The first audio tag only stores AACTimeLastStamp; later tags
									// set timeStamp to the difference, so 1023 after 1000 gives
									// 23.
									playbackEngine.AACTimeStamp = Long.valueOf(str, 16);
									if (playbackEngine.AACTimeLastStamp == 0)
									{
										playbackEngine.AACTimeLastStamp = playbackEngine.AACTimeStamp;
										playbackEngine.AACTimeStamp = 0;
									}
									else
									{
										playbackEngine.timeStamp = (int) (playbackEngine.AACTimeStamp - playbackEngine.AACTimeLastStamp);
										playbackEngine.AACTimeLastStamp = playbackEngine.AACTimeStamp;
									}								
									byte[] firstSteamID = new byte[3];
									is.readFully(firstSteamID);// stream id
									// In the stored first tag the timestamp is written as four
									// zero bytes, followed by the real stream id.
									if (thread.m_getInitPara == 0)
									{
										headerTime[0] = 0x00;
										headerTime[1] = 0x00;
										headerTime[2] = 0x00;
										headerTime[3] = 0x00;
										System.arraycopy(headerTime, 0, templeBuffer, templeBufferPos, headerTime.length);
										templeBufferPos += headerTime.length;
										System.arraycopy(firstSteamID, 0, templeBuffer, templeBufferPos, firstSteamID.length);
										templeBufferPos += firstSteamID.length;
									}								
									// A zero data size, or a stop noticed inside this branch, ends
									// the tag loop through the final break of the branch.
									if (metaLen != 0)
									{
										firstByte = is.read();																	
										if (thread.m_getInitPara == 0)
										{
											templeBuffer[templeBufferPos] = new Integer(firstByte).byteValue();
											templeBufferPos ++;
										}
										if (!thread.isStop())
										{
											if (thread.m_getInitPara == 0)
											{
												thread.m_getInitPara = 1;
												// The flags byte is padded to 8 bits, so 0xAF gives
												// "10101111": format "1010", rate "11", size "1",
												// type "1".
												String soundFlags = Integer.toBinaryString(firstByte);
												while(soundFlags.length() < 8){  soundFlags = "0" + soundFlags; }	  
												// sound format: 0010 mp3, 1010 aac
												String subStr = soundFlags.substring(0, 4);
												if (!subStr.equals("0010") && !subStr.equals("1010"))
												{
													socket.close();
													is.close();
													os.close();
													return -2;
												}
											
												playbackEngine.heartPara.container="flv";
												if (subStr.equals("0010"))
												{
													playbackEngine.heartPara.audio_Content="mp3";
													playbackEngine.m_audioMode = 1000;
												}
												if (subStr.equals("1010"))
												{
													playbackEngine.heartPara.audio_Content="aac";
													playbackEngine.m_audioMode = 1001;
												}
												thread.notifyHaveDataType(playbackEngine.m_audioMode);
												// For AAC the next byte is the packet type and the
												// two after it start the AudioSpecificConfig: 5
												// object-type bits, 4 sampling-index bits, 4 channel
												// bits. For bytes 0x12 0x10, "0001001000010000"
												// yields index "0100" = 4 and channels "0010" = 2.
												if (playbackEngine.m_audioMode == 1001)
												{
													int aacPacketType = is.read();
													templeBuffer[templeBufferPos] = new Integer(aacPacketType).byteValue();
													templeBufferPos ++;
													int configByte = is.read();
													String aacSeq1 = Integer.toBinaryString(configByte);
													while(aacSeq1.length() < 8){  aacSeq1 = "0" + aacSeq1; }
													templeBuffer[templeBufferPos] = new Integer(configByte).byteValue();
													templeBufferPos ++;
													configByte = is.read();
													String aacSeq2 = Integer.toBinaryString(configByte);
													while(aacSeq2.length() < 8){  aacSeq2 = "0" + aacSeq2; }
													templeBuffer[templeBufferPos] = new Integer(configByte).byteValue();
													templeBufferPos ++;
													String aacSeq = aacSeq1 + aacSeq2;
													// packet type 0: AudioSpecificConfig
													if (aacPacketType == 0)
													{
														String sample_index = aacSeq.substring(5, 9);
														int intsample_index = Integer.valueOf(sample_index , 2);
														String aacchannel = aacSeq.substring(9, 13);
														playbackEngine.nChannels = Integer.valueOf(aacchannel , 2);
														playbackEngine.aacSample_Index = intsample_index;
													}
													else
													{
														// A first AAC tag that is not a sequence header
														// falls back to one channel and sampling index 7.
														playbackEngine.nChannels = 1;
														playbackEngine.aacSample_Index = 7;
													}
													playbackEngine.nChannels_decoder = playbackEngine.nChannels;
													// The remaining metaLen - 4 data bytes (after flags,
													// packet type and two config bytes) and the previous
													// tag size complete the first tag, which becomes
													// flvRealFile; continue keeps it out of the payload
													// queue.
													if (metaLen - 4 > 0)
													{
														byte[] aactmp = new byte[metaLen - 4];
														is.readFully(aactmp);
														System.arraycopy(aactmp, 0, templeBuffer, templeBufferPos, aactmp.length);
														templeBufferPos += aactmp.length;
													}
													byte[] prevTagSize = new byte[4];
													is.readFully(prevTagSize);
													System.arraycopy(prevTagSize, 0, templeBuffer, templeBufferPos, prevTagSize.length);
													templeBufferPos += prevTagSize.length;
													playbackEngine.flvRealFile = new byte[templeBufferPos];
													System.arraycopy(templeBuffer, 0, playbackEngine.flvRealFile, 0, templeBufferPos);
													continue;
												}
												// The two rate bits are converted from their text,
												// e.g. "11", and matched against labels 0, 1, 10 and
												// 11, giving 5500, 11025, 22050 or 44100 Hz; the
												// next two bits choose 8 or 16 bits and mono or
												// stereo.
												switch (CommUtils.convert2int(soundFlags.substring(4, 6)))// sampling rate
												{
												case 0:
													playbackEngine.nSamplesPerSec = 5500;
													break;
												case 1:
													playbackEngine.nSamplesPerSec = 11025;
													break;
												case 10:
													playbackEngine.nSamplesPerSec = 22050;
													break;
												case 11:
													playbackEngine.nSamplesPerSec = 44100;
													break;
												}
												String bitSize = soundFlags.substring(6, 7);
												if(CommUtils.convert2int(bitSize) == 0)
												{
													playbackEngine.wBitsPerSample = 8;
												}
												else
												{
													playbackEngine.wBitsPerSample = 16;
												}
												String str_channels = soundFlags.substring(7, 8);
												if(CommUtils.convert2int(str_channels) == 0)
												{
													playbackEngine.nChannels = 1;
												}
												else
												{
													playbackEngine.nChannels = 2;
												}							
											}								
											// After the flags byte, metaLen - 1 data bytes remain;
											// a tag with nothing beyond the flags or with more
											// than 50000 data bytes ends the call with -1.
											if (metaLen - 1 <= 0)
											{
												socket.close();
												is.close();
												os.close();
												return -1;
											}
											if (metaLen > 50000)
											{
												socket.close();
												is.close();
												os.close();
												return -1;
											}
											if (!thread.isStop())
											{									
												// The payload is the tag data without its flags
												// byte; for AAC it still begins with the packet type
												// byte.
												byte[] metadata = new byte[metaLen-1];
												is.readFully(metadata);
												SolteTro_ItemPayload itemPay = new SolteTro_ItemPayload();
												itemPay.data = metadata;
												itemPay.errorcode = 0;
												playbackEngine.m_capacity += metaLen;
												playbackEngine.sendCapacityToUI(playbackEngine.m_capacity);
												// Only payloads over 16 bytes are recorded or
												// queued. MP3 payloads get a fixed timeStamp of 26,
												// and AAC payloads get the tag-to-tag difference
												// unless it is negative.
												if(itemPay.getLen() > 16)
												{												
													if (thread.recordThread != null && thread.recordThread.isRecord())
													{
														if (playbackEngine.m_audioMode == 1000)
														{
															playbackEngine.timeStamp = 26;
														}
														thread.recordThread.writeFile(metadata, metaLen, firstByte, playbackEngine.timeStamp);
													}
													
													if (playbackEngine.m_audioMode == 1000)
													{
														itemPay.timeStamp = 26;
													}
													
													if (playbackEngine.m_audioMode == 1001 && playbackEngine.timeStamp >= 0)
													{	
														itemPay.timeStamp = playbackEngine.timeStamp;
													}
										
													thread.addItemPayload(itemPay);		
												}
												if (!thread.isStop())
												{
													byte[] prevTagSize = new byte[4];// previous tag size
													is.readFully(prevTagSize);
													continue;
												}
											}
										}
										break;
									}
								}
							}
						}

						if (CommUtils.existIgnoreCase(audioType, "text/html"))
						{
							// Content types caught by these three checks end with -2; anything not
							// returned by now is read as an ASF stream.
							socket.close();
							is.close();
							os.close();
							return -2;
						}

						if (CommUtils.existIgnoreCase(audioType, "video/x-ms-asf"))
						{
							socket.close();
							is.close();
							os.close();
							return -2;
						}

						if (CommUtils.existIgnoreCase(audioType, "audio/x-scpls"))
						{						
							socket.close();
							is.close();
							os.close();
							return -2;
						}

						// ASF (wma) stream: read the header up to "$D"
						int headerPoint = 0;
						// The header buffer holds at most 20000 bytes, and a longer header returns
						// -1.
						byte[] header = new byte[20000];
						int receiveEnd = 0;
						boolean headerEnd = false;
						
						while(true){
							if (thread.isStop()) {
								break;
							}
							if ((readLen = is.read(swap)) < 0) {
								socket.close();
								is.close();
								os.close();
								return -1;
							}
							
							if (swap.length <= 0)
							{
								socket.close();
								is.close();
								os.close();
								return -1;
							}
							if (headerPoint >= header.length)
							{
								socket.close();
								is.close();
								os.close();
								return -1;
							}
							header[headerPoint] = swap[0]; 
							String asfChar = new String(swap);
							// receiveEnd is 1 right after a "$", so the pair "$D" ends the header.
							// The "D" is stored but headerPoint is not advanced, so with "$" at
							// index 99 the header length is 100 and includes the "$".
							if (receiveEnd == 1 && asfChar.equals("D"))
							{
								headerEnd = true;
								break;
							}
							if (asfChar.equals("$"))
							{
									receiveEnd = 1;									
							}
							else
							{										
									receiveEnd = 0;
							}
							headerPoint ++;
						}							

						// Without the marker the loop can only have ended through a stop, so 0 is
						// returned.
						if (!headerEnd)
						{
							socket.close();
							is.close();
							os.close();
							return 0;
						}

						playbackEngine.wmaHeader = header;
						playbackEngine.wmaHeaderLen = headerPoint;
						if (playbackEngine.HttpGetPacketLen(playbackEngine.wmaHeader, playbackEngine.wmaHeaderLen) < 0)
						{
							socket.close();
							is.close();
							os.close();
							return -1;
						}
						
						LogUtils.DebugLog("PlayEngineManager playbackEngine.packetLen "+playbackEngine.packetLen);
						// Each packet is read as a 3-byte marker plus packetLen - 3 bytes, so
						// packetLen must exceed 3 once HttpGetPacketLen has succeeded.
						if (playbackEngine.packetLen - 3 <= 0)
						{
							socket.close();
							is.close();
							os.close();
							return -1;
						}
						// the 3 marker bytes 0x82 0x00 0x00 are read separately
						byte[] packet = new byte[playbackEngine.packetLen-3];
						
						
						playbackEngine.DemandSendMsgToUI(1000, 1, 3);
						playbackEngine.heartPara.container="asf";
						playbackEngine.heartPara.audio_Content="wma";
						// A single waveFormatEx is filled once and shared by every payload of this
						// stream.
						waveFormatEx wfEx = new waveFormatEx();
						while (true)
						{
							if (thread.isStop()) {
								break;
							}
							// Bytes are scanned for 0x82 0x00 0x00; a mismatch drops the byte just
							// read and the scan restarts with the next one.
							if ((readLen = is.read()) < 0) {
								socket.close();
								is.close();
								os.close();
								return -1;
							}
							if (readLen != 0x82)
							{
								continue;
							}
							if ((readLen = is.read()) < 0) {
								socket.close();
								is.close();
								os.close();
								return -1;
							}
							if (readLen != 0x00)
							{
								continue;
							}
							if ((readLen = is.read()) < 0) {
								socket.close();
								is.close();
								os.close();
								return -1;
							}
							if (readLen != 0x00)
							{
								continue;
							}
							
							playbackEngine.m_capacity += playbackEngine.packetLen;
							playbackEngine.sendCapacityToUI(playbackEngine.m_capacity);
							is.readFully(packet);					
							// The packet goes to AnalysePayloadJNI with the full packetLen; a
							// payloadLen of 0 afterwards means the packet is skipped.
							byte[] payloadBuf = playbackEngine.AnalysePayloadJNI(packet, playbackEngine.packetLen , 1);
							if (playbackEngine.payloadLen == 0) {
								continue;
							}
							if (thread.m_getInitPara == 0) {
								// On the first usable packet the ASF header is analysed with that
								// payload length. The engine's format fields are then copied into
								// wfEx and the format tag is announced before m_getInitPara
								// becomes 1.
								if (playbackEngine.AnalyseFromHeaderJNI(playbackEngine.wmaHeader ,playbackEngine.wmaHeaderLen, playbackEngine.payloadLen) < 0) {
									socket.close();
									is.close();
									os.close();
									return -1;
								}
								playbackEngine.m_recordPacketLen = playbackEngine.packetLen;
								wfEx.cbSize = playbackEngine.cbSize;
								wfEx.encoudOptPara = playbackEngine.encoudOptPara;
								wfEx.nAvgBytesPerSec = playbackEngine.nAvgBytesPerSec;
								wfEx.nBlockAlign = playbackEngine.nBlockAlign;
								wfEx.nChannels = playbackEngine.nChannels;
								wfEx.nSamplesPerSec = playbackEngine.nSamplesPerSec;
								wfEx.wBitsPerSample = playbackEngine.wBitsPerSample;
								wfEx.wFormatTag = playbackEngine.wFormatTag;
								thread.notifyHaveDataType(playbackEngine.wFormatTag);
								if (thread.isStop()) {
									break;
								}
								thread.m_getInitPara = 1;
							}
							
							SolteTro_ItemPayload itemPay = new SolteTro_ItemPayload();
							itemPay.data = payloadBuf;
							itemPay.errorcode = 0;
							itemPay.wf = wfEx;

							if (thread.recordThread != null && thread.recordThread.isRecord())
							{
								// The recorder receives the three marker bytes followed by the
								// packet body, so each recorded packet keeps its full packetLen.
								thread.recordThread.writeFile(0x82);
								thread.recordThread.writeFile(0);
								thread.recordThread.writeFile(0);
								thread.recordThread.writeFile(packet);
							}
							
							if (thread.isStop()) {
								break;
							}
							itemPay.timeStamp = playbackEngine.timeStamp;
							thread.addItemPayload(itemPay);
						}
						socket.close();
						is.close();
						os.close();
						LogUtils.DebugLog("PlayEngineManager HttpProtocolThread run end ");
						return 0;
					}
				}

				if (tmp.equals("\n")) {
					afterLineFeed = 1;
				} else {
					afterLineFeed = 0;
				}
			}

			// download the new HLS segments, then reload the playlist
			for (; loop < thread.iM3uUrlItems.size(); loop++)
			{
				// Items without M3u8FileID (playlist or pls URLs) are skipped. loop starts at
				// curM3U8Index, so after a reload only newly appended segments are fetched: with 5
				// items done and 3 appended, loop runs from 5 to 7.
				SolteTro_M3u8List tmpItem = thread.iM3uUrlItems.get(loop);
				if (TextUtils.isEmpty(tmpItem.M3u8FileID))
				{
					continue;
				}
				String totalUrlString = "";
				if (CommUtils.existIgnoreCase(tmpItem.M3u8FileID, "http://"))
				{
					totalUrlString = tmpItem.M3u8FileID;
				}
				else
				{
					String path = "";
					if (TextUtils.isEmpty(playData.m_shoutcastUrl))
					{
						int count = playData.m_path.lastIndexOf("/");							
						if (count >= 0)
						{
							path = playData.m_path.substring(0 , count);
						}
						String subPath = path + "/" + tmpItem.M3u8FileID;
						totalUrlString = "http://" + playData.m_host +"/"+ subPath;
					}
					else
					{
						int count = playData.m_shoutcastUrl.lastIndexOf("/");							
						if (count >= 0)
						{
							path = playData.m_shoutcastUrl.substring(0 , count);
						}
						String subPath = path + "/" + tmpItem.M3u8FileID;
						totalUrlString = subPath;
					}				
					
				}
				LogUtils.DebugLog("hls totalUrlString "+ totalUrlString);

				HttpURLConnection hc = null;
				try {
					URL url = new URL(totalUrlString);
					hc = (HttpURLConnection) url.openConnection();	
					int code = hc.getResponseCode();
					// Only 200 and 206 responses are read; any other code moves on to the next
					// segment without an error.
					if (code == 206 || code == 200) {
						String range = hc.getHeaderField("Content-Range");
						String type = hc.getContentType();
						LogUtils.DebugLog("hls type " +type);
						// The first segment fixes the format as AAC in HLS; the ADTS header parsed
						// below supplies its channels and sampling index.
						if (thread.m_getInitPara == 0)
						{
							playbackEngine.heartPara.container="hls";
							playbackEngine.heartPara.audio_Content="aac";
							playbackEngine.m_audioMode = 1001;
							thread.notifyHaveDataType(playbackEngine.m_audioMode);
							LogUtils.DebugLog("hls thread.hls_Flag " +thread.hls_Flag );
						}
						int rangeSize = 0;
						// The size is the total after "/" in Content-Range, so "bytes
						// 0-9999/10000" gives 10000; otherwise Content-Length is used, and a size
						// of 0 or less skips the body.
						if (!TextUtils.isEmpty(range)) {
							String[] v = range.split("/");
							if (v.length >= 2) {
								rangeSize = CommUtils.convert2int(v[1]);
							}
						} else {
							rangeSize = hc.getContentLength();
						}
						LogUtils.DebugLog("hls getContentLength "+ rangeSize);
						if (rangeSize > 0) {
							InputStream is1 = hc.getInputStream();
							
							DataInputStream is_input= new DataInputStream(is1);
							int getSize = 0;
							while (true)
							{
								if (playbackEngine.m_audioMode != 1001)
								{
									continue;
								}
								// getSize counts bytes consumed from the segment body, and
								// reaching rangeSize ends the segment.
								if (getSize >= rangeSize)
								{
									LogUtils.DebugLog("hls getSize >= rangeSize " + getSize +" rangeSize " + rangeSize);
									break;
								}
								int syncword = is_input.read();
								String para = Integer.toBinaryString(syncword);
								while(para.length() < 8){  para = "0" + para; }	
								int syncword2 = is_input.read();
								String para2 = Integer.toBinaryString(syncword2);
								while(para2.length() < 8){  para2 = "0" + para2; }
								String seqsyncHeader = para+para2;
								String syncString = seqsyncHeader.substring(0, 12);
								getSize += 2;
								// ADTS sync word
								if (syncString.equals("111111111111")) 
								{
									syncword = is_input.read();
									para = Integer.toBinaryString(syncword);
									while(para.length() < 8){  para = "0" + para; }
									syncword2 = is_input.read();
									para2 = Integer.toBinaryString(syncword2);
									while(para2.length() < 8){  para2 = "0" + para2; }
									// Bytes three and four carry the sampling index in bits 2 to 5
									// and the three channel bits in bits 7 to 9: 0x50 0x80 give
									// "0101000010000000", index "0100" = 4, channels "010" = 2.
									String seqPara = para+para2;
									String  sample_index = "";
									sample_index = seqPara.substring(2, 6);
									int intsample_index = Integer.valueOf(sample_index , 2);
									String aacchannel = seqPara.substring(7, 10);
									
									if (thread.m_getInitPara == 0)
									{
										thread.m_getInitPara = 1;
										playbackEngine.nChannels = Integer.valueOf(aacchannel , 2);
										playbackEngine.aacSample_Index = intsample_index;
										playbackEngine.nChannels_decoder = playbackEngine.nChannels;
										LogUtils.DebugLog("hls \u97f3\u9891\u53c2\u6570nChannels: "+playbackEngine.nChannels+ " aacSample_Index "+playbackEngine.aacSample_Index);
										
										// build an FLV AAC sequence header tag from the ADTS parameters
										playbackEngine.flvRealFile = new byte[19];
										playbackEngine.flvRealFile[0] = new Integer(0x08).byteValue();
										byte[] sizeBytes = new byte[3];// tag data size
										// The tag declares 4 data bytes: flags 0xAF, packet type 0
										// and two config bytes; bytes 4 to 10 are the zero
										// timestamp and stream id.
										int intSize = 4  ;
										for(int i=sizeBytes.length-1;i>-1;i--){
											sizeBytes[i]=new Integer(intSize&0xff).byteValue();
											intSize=intSize>>8;
										}
										playbackEngine.flvRealFile[1] = sizeBytes[0];
										playbackEngine.flvRealFile[2] = sizeBytes[1];
										playbackEngine.flvRealFile[3] = sizeBytes[2];					

										for (int k=4; k<11; k++)
										{
											playbackEngine.flvRealFile[k] = 0;
										}							

										playbackEngine.flvRealFile[11] = new Integer(0xAF).byteValue();
										playbackEngine.flvRealFile[12] = new Integer(0x00).byteValue();
										String str_nChannels = Integer.toBinaryString(playbackEngine.nChannels);
										while(str_nChannels.length() < 4){  str_nChannels = "0" + str_nChannels; }
										
										while(sample_index.length() < 4){  sample_index = "0" + sample_index; }
										
										// The config bytes are object-type bits 00000, the 4-bit
										// index, 4 channel bits and three zero bits: index "0100"
										// with 2 channels gives "0000001000010000", i.e. 0x02 and
										// 0x10.
										String flvFlag = "00000"+sample_index+str_nChannels+"000";
										LogUtils.DebugLog("hls sample_index "+ sample_index +" flvChannel "+ str_nChannels+ " flvFlag "+ flvFlag);
										
										String second = flvFlag.substring(0, 8);
										String third = flvFlag.substring(8, 16);
										LogUtils.DebugLog("hls second "+ second +" third "+ third);
										int secondbyte = Integer.valueOf(second , 2);
										int thirdbyte = Integer.valueOf(third , 2);
										LogUtils.DebugLog("hls secondbyte "+ secondbyte +" thirdbyte "+ thirdbyte);
										playbackEngine.flvRealFile[13] = new Integer(secondbyte).byteValue();
										playbackEngine.flvRealFile[14] = new Integer(thirdbyte).byteValue();

										sizeBytes = new byte[4];// previous tag size
										// 15 is the 11-byte tag header plus 4 data bytes, stored
										// big-endian as 00 00 00 0F.
										intSize = 15;
										for(int i=sizeBytes.length-1;i>-1;i--){
											sizeBytes[i]=new Integer(intSize&0xff).byteValue();
											intSize=intSize>>8;
										}
										playbackEngine.flvRealFile[15] = sizeBytes[0];
										playbackEngine.flvRealFile[16] = sizeBytes[1];
										playbackEngine.flvRealFile[17] = sizeBytes[2];
										playbackEngine.flvRealFile[18] = sizeBytes[3];
									}
									syncword = is_input.read();									
									para = Integer.toBinaryString(syncword);
									while(para.length() < 8){  para = "0" + para; }
									syncword2 = is_input.read();
									para2 = Integer.toBinaryString(syncword2);
									while(para2.length() < 8){  para2 = "0" + para2; }
									String seqLen = para+para2;
									// The length is taken from the first 11 bits of bytes five and
									// six: 0x32 0x1F give "00110010000" = 400, leaving 394 bytes
									// after the six already read.
									String frameString = seqLen.substring(0, 11);
									int framelen = Integer.valueOf(frameString ,2);
									// the 6 header bytes already read
									framelen -= 6;
									if (framelen<0)
									{
										LogUtils.DebugLog("hls frameLen < 0");
										break;
									}

									byte[] frame = new byte[framelen];
									is_input.readFully(frame);
									if (framelen >= 0 ) {
										SolteTro_ItemPayload itemPay = new SolteTro_ItemPayload();
										itemPay.data = frame;
							           	itemPay.errorcode =0;	
							
							           	// m_capacity grows by the whole frame; getSize grows by
							           	// framelen + 4, which with the two sync bytes counted
							           	// earlier equals the frame length.
							           	playbackEngine.m_capacity += (framelen+6);
							           	getSize += (framelen+4);
										playbackEngine.sendCapacityToUI(playbackEngine.m_capacity);
										if (thread.recordThread != null && thread.recordThread.isRecord())
										{
											if (playbackEngine.timeStamp < 0)
											{
												playbackEngine.timeStamp = 0;
											}
											thread.recordThread.writeFile(frame, framelen + 1, 175, playbackEngine.timeStamp);
										}
										
										// Each frame gets the segment duration spread over an
										// estimated frame count. A 60000-byte, 10-second segment
										// with 400-byte frames gives 150 frames and a timeStamp of
										// 66, which the next frame's recording uses.
										int framecount = rangeSize/(framelen+6);
										playbackEngine.timeStamp = (int)(1000 * tmpItem.timeStamp / framecount);
										// Frames of 16 bytes or less are still counted but are not
										// queued.
										if(framelen > 16)
							            {
											thread.addItemPayload(itemPay);
							            }
										else
										{
											LogUtils.DebugLog("hls  frameLen "+ framelen);
										}
										continue;
							          }
									LogUtils.DebugLog("hls frameLen < 0");
									break;
								}
								else
								{
									// Without sync a third byte is read; unless the three bytes
									// match, the pass continues with the next pair, so unmatched
									// data is skipped three bytes at a time.
									int syncword3 = is_input.read();									
									getSize ++;
									if (syncword != 0x49 || syncword2 != 0x44 || syncword3 != 0x33)// "ID3"
									{
										continue;
									}
									LogUtils.DebugLog("hls \u5b58\u5728ID3");
									byte[] id3Buf = new byte[7];
									is_input.readFully(id3Buf);
									getSize += 7;
									// The seven bytes complete the 10-byte ID3 header; the
									// GetTagLenFromFile result minus 10 is then skipped, and a
									// value of 0 or less ends the segment.
									int id3len = playbackEngine.GetTagLenFromFile(id3Buf) - 10;
									LogUtils.DebugLog("hls id3len " +id3len);
									if (id3len > 0)
									{
										id3Buf = new byte[id3len];
										is_input.readFully(id3Buf);
										getSize += (id3len);
										continue;
									}
									break;
								}
							}
							is1.close();
							is_input.close();
						}
						
					}

				} catch (Exception e) {
					// retry the same segment on the next run, after the caller's reconnect wait
					LogUtils.DebugLog("hls Exception e "+ e);						
					LogUtils.PST(e);
					thread.curM3U8Index = loop;
					socket.close();
					is.close();
					os.close();
					return -1;
				} finally {
					if (hc != null)
					{
						hc.disconnect();
					}
				}
			}
			
			// After every item is handled, curM3U8Index equals the list size, so the next call
			// starts after the last downloaded segment; waitForHls runs only when this call found
			// new segments.
			thread.curM3U8Index = loop;
			socket.close();
			is.close();
			os.close();
			LogUtils.DebugLog("hls \u9700\u8981\u66f4\u65b0m3u8\u7684\u5185\u5bb9url: "+ playData.m_shoutcastUrl);
			if (needWait == 1)
			{
				playbackEngine.waitForHls();
			}
			return 1003;
		} catch (Exception e) {
			// Any exception not handled inside, such as EOFException from readFully, a socket
			// timeout or a parse error from Integer.valueOf, closes what was opened and returns
			// -1.
			if (socket != null)
			{
				try {
					socket.close();
					if (is != null)
					{
						is.close();
					}
					if (os != null)
					{
						os.close();
					}
				}
				catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			LogUtils.DebugLog("PlayEngineManager Exception e "+e);
			return -1;
		}
	}

}
