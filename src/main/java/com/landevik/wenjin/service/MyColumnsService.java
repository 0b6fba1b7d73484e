/*
 * Refreshes the news channel data in the background and, when subscribed columns have new items,
 * uploads them and posts a notification. Each start compares a default-channel timestamp, then
 * fetches the pull-time schedule, re-arms an alarm that restarts this service, and walks a strict
 * callback chain: foot channel list, then the city, happy-life and culture channel lists, then the
 * subscribed-column news pull. Each step runs only from the success callback of the one before it,
 * and each step's XML is cached to its own file. The isRefreshChannelProcessing flag keeps a
 * second start from launching a parallel chain, and the token field carries the user token from
 * the news pull to the upload.
 */
package com.landevik.wenjin.service;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.me.request.Json2EntityPostRequest;
import com.landevik.qqhr.R;
import com.landevik.wenjin.callback.CallBackResponseContent;
import com.landevik.wenjin.control.ChannelManager;
import com.landevik.wenjin.control.MeApplication;
import com.landevik.wenjin.entity.ChannelShowBean;
import com.landevik.wenjin.entity.CheckPhoneMailBean;
import com.landevik.wenjin.entity.FootChannelBean;
import com.landevik.wenjin.entity.NewsItemBean;
import com.landevik.wenjin.entity.NewsItemBeanN;
import com.landevik.wenjin.entity.NewsPullTime;
import com.landevik.wenjin.ui.MyColumnsActivity;
import com.landevik.wenjin.util.FileUtilCache;
import com.landevik.wenjin.util.HttpUtil;
import com.landevik.wenjin.util.SharePreferences;
import com.landevik.wenjin.util.StringUtil;
import com.landevik.wenjin.util.XmlParse;
import com.landevik.wenjin.util.XutilsRequestUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 栏目定时获取新闻Service
 *
 */
@SuppressLint("NewApi") 
public class MyColumnsService extends Service {
	private static final String TAG = "MyColumnsService";
	/**
	 * Set in requestTimeConfig before the chain starts. It is cleared when a channel response is
	 * empty or yields no items, and after the culture step succeeds.
	 */
	private boolean isRefreshChannelProcessing = false;
	/**
	 * Loaded in pullMyColumnsNews and read by upload2NewServer as the "token" post parameter, so
	 * the upload must run after that load.
	 */
	private String token;
	
	@Override
	public void onCreate() {
		Log.d(TAG, "LifeCircle --> onCreate");
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG,"LifeCircle --> onStartCommand");
		Log.d(TAG,"isRefreshChannelProcessing = "+isRefreshChannelProcessing);
		
		// 更换默认初始频道数据
		refreshDefaultData();
		// 请求自定义时间配置数据
		requestTimeConfig();
		
		// Asks the system to restart the service and redeliver the last intent if the process is
		// killed before stopSelf.
		return START_REDELIVER_INTENT;
	}


	/**
	 * Fetches a remote timestamp from the URL saved under "defaultRefreshTimeUrl" and does nothing
	 * when no URL is saved. If the trimmed response differs, ignoring case, from the stored
	 * "defaultRefreshTimeTime", it notifies with the cached default channels and stores the new
	 * value. The store means the same timestamp notifies only once.
	 */
	private void refreshDefaultData() {
		String url = SharePreferences.getTimeLimit("defaultRefreshTimeUrl", MyColumnsService.this,
				"defaultRefreshTimeUrl", "").toString();
		if (!TextUtils.isEmpty(url)) {
			XutilsRequestUtil.requestParamsData(url,
					new CallBackResponseContent() {
						@Override
						public void getResponseContent(String result) {
							if (TextUtils.isEmpty(result)) {
								return;
							}

							String lmt = result.trim();
							String lmtLocal = SharePreferences.getTimeLimit("defaultRefreshTimeTime", MyColumnsService.this,
									"defaultRefreshTimeTime", "").toString();
							
							if (!lmtLocal.equalsIgnoreCase(lmt)) {
								showNotification(ChannelManager
										.getDefaultChannelsInCache(MyColumnsService.this));
								SharePreferences.setTimeLimit("defaultRefreshTimeTime", MyColumnsService.this,
										"defaultRefreshTimeTime",lmt);
							}
						}

						@Override
						public void getFailContent(String result) {
							Log.e("默认新闻刷新时间错误-----", result);
						}
					});
		}
	}


	// 请求自定义时间数据
	private void requestTimeConfig() {
		Log.d(TAG, "ProcessCode --> requestTimeConfig");
		// 防止并发请求
		if (!isRefreshChannelProcessing) {
			isRefreshChannelProcessing = true;
			Log.d(TAG,"isRefreshChannelProcessing = true");
			// Volley POST whose JSON body is parsed into a NewsPullTime list. Both callbacks
			// re-arm the alarm and start the channel chain. On error, setAlarm() falls back to the
			// times saved by an earlier success.
			MeApplication.vQueue.add(new Json2EntityPostRequest<List<NewsPullTime>>(
					"http://content.portal.example/TrsAppServerHJB/ownColumn/getTakeTime.action", null, new TypeToken<List<NewsPullTime>>() {}.getType(),
					new Response.Listener<List<NewsPullTime>>() {
						@Override
						public void onResponse(List<NewsPullTime> response) {
							Log.d(TAG,"response success");
							// 设置下一次闹钟
							setAlarm(response);
							// 从服务器获取频道数据
							requestChannelDataFromWCM(true);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.d(TAG,"response fail");
							// 设置下一次闹钟
							setAlarm();
							// 从服务器获取频道数据
							requestChannelDataFromWCM(true);
						}
					}));
		} else {
			Log.d(TAG,"service is Processing channel data");
		}
	}



	/**
	 * 从服务器请求频道数据
	 */
	@SuppressWarnings("deprecation")
	private void requestChannelDataFromWCM(final boolean pullSubscriptionNews) {
		Log.d(TAG, "ProcessCode --> requestChannelDataFromWCM");
		// The foot list must parse to at least three "c" entries. Their first three URLs are base
		// paths for the city, happy-life and culture lists, in that order.
		XutilsRequestUtil.requestParamsData("http://content.portal.example/appnews/channels.xml",
				new CallBackResponseContent() {
					@Override
					public void getResponseContent(String result) {
						if (!TextUtils.isEmpty(result)) {
							List<FootChannelBean> footList = new XmlParse()
									.getXmlList(StringUtil
											.string2InputStream(result),
											FootChannelBean.class, "c");
							if (footList != null && footList.size() > 0) {
								// The raw XML is cached as foot.xml only after it parses to a
								// non-empty list, so an empty or malformed response never
								// overwrites the cache.
								FileUtilCache.writeSpecifyFile(
										MyColumnsService.this, "foot.xml",
										result);
							} else {
								isRefreshChannelProcessing = false;
								Log.d(TAG,"isRefreshChannelProcessing = false");
								stopSelf();
								return;
							}

							// 三个栏目地址不全时不再请求
							if (footList.size() < 3) {
								isRefreshChannelProcessing = false;
								Log.d(TAG,"isRefreshChannelProcessing = false");
								stopSelf();
								return;
							}
							// 获取栏目在线的XML路径
							String urlRequest_1 = footList.get(0).getUrl();
							String urlRequest_2 = footList.get(1).getUrl();
							String urlRequest_3 = footList.get(2).getUrl();

							requestCityData(urlRequest_1, urlRequest_2,
									urlRequest_3, pullSubscriptionNews);

						} else {
							isRefreshChannelProcessing = false;
							Log.d(TAG,"isRefreshChannelProcessing = false");
							stopSelf();
							return;
						}
					}
					@Override
					public void getFailContent(String result) {
						stopSelf();
					}
				});
	}

	/**
	 * 请求城市频道数据
	 */
	@SuppressWarnings("deprecation")
	private void requestCityData(final String urlRequest1,
			final String urlRequest2,final String urlRequest3,final boolean pullSubscriptionNews) {
		Log.d(TAG, "ProcessCode --> requestCityData");
		Log.d(TAG, "urlRequest1 = " + urlRequest1);
		// "channels.xml" is appended directly, so each base URL from the foot list must already
		// end with a path separator.
		XutilsRequestUtil.requestParamsData(urlRequest1
				+ "channels.xml", new CallBackResponseContent() {

			@Override
			public void getResponseContent(String result) {
				if (!TextUtils.isEmpty(result)) {
					Log.d(TAG, "response success");
					// 獲取所有頻道數據
					List<ChannelShowBean> channelList = new XmlParse()
							.getXmlList(StringUtil.string2InputStream(result),
									ChannelShowBean.class, "c");
					if (channelList != null && channelList.size() > 0) {
						FileUtilCache.writeSpecifyFile(MyColumnsService.this,
								"city.xml", result);
					} else {
						isRefreshChannelProcessing = false;
						Log.d(TAG,"isRefreshChannelProcessing = false");
						stopSelf();
						return;
					}
				} else {
					isRefreshChannelProcessing = false;
					Log.d(TAG,"isRefreshChannelProcessing = false");
					stopSelf();
					return;
				}
				// Reached only after city.xml was written from a non-empty parse. The remaining
				// two base URLs are passed down the chain.
				requestHappyLifeData(urlRequest2, urlRequest3, pullSubscriptionNews);
			}
			@Override
			public void getFailContent(String result) {
				stopSelf();
			}
		});
	}

	/**
	 * 请求乐活频道数据
	 */
	@SuppressWarnings("deprecation")
	private void requestHappyLifeData(final String urlRequest2,final String urlRequest3,final boolean pullSubscriptionNews) {
		Log.d(TAG,"ProcessCode --> requestHappyLifeData");
		Log.d(TAG,"urlRequest2 = "+urlRequest2);

		XutilsRequestUtil.requestParamsData(urlRequest2 + "channels.xml",
						new CallBackResponseContent() {
							@Override
							public void getResponseContent(String result) {
								if (!TextUtils.isEmpty(result)) {
									Log.d(TAG, "response success");
									// 獲取所有頻道數據
									List<ChannelShowBean> channelList = new XmlParse().getXmlList(
											StringUtil.string2InputStream(result),
											ChannelShowBean.class, "c");
									if (channelList != null && channelList.size() > 0) {
										FileUtilCache.writeSpecifyFile(MyColumnsService.this,
												"happylife.xml", result);
									} else {
										isRefreshChannelProcessing = false;
										Log.d(TAG,"isRefreshChannelProcessing = false");
										stopSelf();
										return;
									}
								} else {
									isRefreshChannelProcessing = false;
									Log.d(TAG,"isRefreshChannelProcessing = false");
									stopSelf();
									return;
								}
								// Continues to the culture list only after happylife.xml holds a
								// non-empty channel list.
								requestCultureData(urlRequest3,pullSubscriptionNews);
							}
							@Override
							public void getFailContent(String result) {
								stopSelf();
							}
						});
	}

	/**
	 * 请求文化频道数据
	 */
	@SuppressWarnings("deprecation")
	private void requestCultureData(final String urlRequest3,
			final boolean pullSubscriptionNews) {
		Log.d(TAG, "ProcessCode --> requestCultureData");
		Log.d(TAG, "urlRequest3 = " + urlRequest3);

		XutilsRequestUtil.requestParamsData(urlRequest3
				+ "channels.xml", new CallBackResponseContent() {
			@Override
			public void getResponseContent(String result) {
				if (!TextUtils.isEmpty(result)) {
					Log.d(TAG, "response success");
					// 獲取所有頻道數據
					List<ChannelShowBean> channelList = new XmlParse().getXmlList(
							StringUtil.string2InputStream(result),
							ChannelShowBean.class, "c");
					if (channelList != null && channelList.size() > 0) {
						FileUtilCache
								.writeSpecifyFile(MyColumnsService.this,
										"culture.xml", result);
					} else {
						isRefreshChannelProcessing = false;
						Log.d(TAG,"isRefreshChannelProcessing = false");
						stopSelf();
						return;
					}
				} else {
					isRefreshChannelProcessing = false;
					Log.d(TAG,"isRefreshChannelProcessing = false");
					stopSelf();
					return;
				}

				// The channel refresh is complete here, so the flag is released before the news
				// pull. A new start can therefore begin a new chain while the news task is still
				// running.
				isRefreshChannelProcessing = false;
				Log.d(TAG,"isRefreshChannelProcessing = false");

				// 拉取我的栏目新闻
				if (pullSubscriptionNews) {
					pullMyColumnsNews();
				} else {
					stopSelf();
				}
			}
			@Override
			public void getFailContent(String result) {
				stopSelf();
			}});
	}

	/**
	 * 拉取我的栏目新闻
	 */
	private void pullMyColumnsNews() {
		Log.d(TAG,"ProcessCode --> pullMyColumnsNews");
		// 从本地存储获取用户token值
		token = SharePreferences.getToken(MyColumnsService.this, "token", "").toString();
		// 从本地存储获取用户选中栏目的ID
		String myColumnsIdsStr = (String) SharePreferences.get(this, "myColumns", "");
		Log.d(TAG,"token is empty = "+TextUtils.isEmpty(token));
		Log.d(TAG,"myColumnsIdsStr = "+myColumnsIdsStr);
		// 防止空指针
		if (TextUtils.isEmpty(token) || TextUtils.isEmpty(myColumnsIdsStr)) {
			stopSelf();
			return;
		}

		// Ids are stored comma-separated; for example "a,b" gives ["a","b"].
		String[] ids = myColumnsIdsStr.split(",");
		
		// 获取所有栏目信息
		List<ChannelShowBean> allColumns = ChannelManager.getAllChannelsInCache(MyColumnsService.this);
		
		if (allColumns != null && allColumns.size() > 0) {
			List<ChannelShowBean> survivingBeans = null;
			
			// 筛选出仍然存在的已订阅栏目
			for (int i = 0; i < ids.length; i++) {
				for (int j = 0; j < allColumns.size(); j++) {
					ChannelShowBean bean = allColumns.get(j);
					if (bean.getId().equalsIgnoreCase(ids[i])) {
						if (survivingBeans == null) {
							survivingBeans = new ArrayList<ChannelShowBean>();
						}
						survivingBeans.add(bean);
						break;
					}
				}
			}
			
			if (survivingBeans != null) {
				Log.d(TAG,"ProcessCode --> surviving ChannelShowBeans");
				int size = survivingBeans.size();
				// 请求各栏目的新闻更新
				new AsyncTask<ChannelShowBean[], Void, List<NewsItemBean>>() {
					@Override
					protected List<NewsItemBean> doInBackground(ChannelShowBean[]... params) {
						ChannelShowBean[] cBeans = params[0];
						List<NewsItemBean> beans = new ArrayList<NewsItemBean>();
						
						HttpUtil.HttpConnAndIS connAndIS = null;
						try {
							Log.d(TAG,"start news size = " + beans.size());
							// Holds each column's previously stored timestamp so that all of them
							// can be restored if the upload fails.
							String[] lmtLocals = new String[cBeans.length];
							for (int i = 0; i < cBeans.length; i++) {

								// A column's lmt.txt acts as its change marker. A null response
								// skips the column, but its old timestamp is still recorded in
								// lmtLocals first.
								String lmt = HttpUtil.getInstance().doGet(cBeans[i].getUrl()+ "lmt.txt");
								String lmtLocal = (String) SharePreferences.get(
										MyColumnsService.this, "limitTime",
										"limitTimeKey" + cBeans[i].getId(), "");
								lmtLocals[i] = lmtLocal;
								if (lmt == null) {continue;}

								// Only columns whose remote marker differs from the stored one are
								// fetched. Only the first "d" item of documents.xml is kept, and
								// the new marker is stored right away.
								if (!lmtLocal.equalsIgnoreCase(lmt.trim())) {
									connAndIS = HttpUtil.getInstance().doGetIS(cBeans[i].getUrl()+ "documents.xml");

									List<NewsItemBean> list = null;
									if (connAndIS != null) {
										list = new XmlParse().getXmlList(connAndIS.is, NewsItemBean.class, "d");
									}

									if (list != null && list.size() > 0) {
										beans.add(list.get(0));
										SharePreferences.set(MyColumnsService.this,"limitTime", "limitTimeKey" + cBeans[i].getId(), lmt.trim());
									}
								}
							}
							Log.d(TAG,"end news size = " + beans.size());
							if (beans.size() > 0) {
								// Upload failure rolls every column's timestamp back to its
								// pre-run value, so the same items are fetched again next run.
								// Success returns the items for the notification.
								boolean isUploadSuccess = upload2NewServer(beans);
								if (!isUploadSuccess) {
									// 上传失败时恢复本地更新时间
									for (int i = 0; i < lmtLocals.length; i++) {
										SharePreferences.set(MyColumnsService.this,"limitTime", "limitTimeKey"
												      + cBeans[i].getId(), lmtLocals[i]);
									}
								}else{return beans;}
							}

						} catch (Exception e) {
							e.printStackTrace();
							return null;
						} finally {
							if (connAndIS != null && connAndIS.is != null) {
								try {
									connAndIS.is.close();
								} catch (IOException e) {}
							}
							if (connAndIS != null && connAndIS.conn != null) {
								connAndIS.conn.disconnect();
							}
						}
						// Reached when no column changed or the upload failed. Null means
						// onPostExecute stops the service without notifying.
						return null;
					}
					
					@Override
					protected void onPostExecute(List<NewsItemBean> newsItemBeans) {
						if (newsItemBeans != null) {
							showNotification(newsItemBeans);
						}
						stopSelf();
					}
					
				}.execute(new ChannelShowBean[][]{survivingBeans.toArray(new ChannelShowBean[size])});
			}else{stopSelf();}
		}else{stopSelf();}
	}
	
	
	/**
	 * 上传數據在線
	 * @param list
	 * @return isSuccess
	 */
	private boolean upload2NewServer(List<NewsItemBean> list) {
		Log.d(TAG, "ProcessCode --> upload2NewServer");
		boolean isSuccess = false;

		// 转换成N表示
		List<NewsItemBeanN> beanNs = new ArrayList<NewsItemBeanN>();
		if (list.size() > 0) {
			for (NewsItemBean bean : list) {
				beanNs.add(bean.toNewsItemBeanN());
			}
		}

		Gson gson = new Gson();
		String beanNsStr = gson.toJson(beanNs, new TypeToken<List<NewsItemBeanN>>(){}.getType());
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("take", beanNsStr);
		String result = HttpUtil.getInstance().doPost("http://content.portal.example/TrsAppServerHJB/ownColumn/addOwnTakeNews.action",	params);
		Log.d(TAG, "response = " + result);
		CheckPhoneMailBean bean = gson.fromJson(result, CheckPhoneMailBean.class);
		if (bean != null && "success".equalsIgnoreCase(bean.getCode())) {
			isSuccess = true;
		}
		Log.d(TAG, "is upload success = " + isSuccess);
		return isSuccess;
	}

	// 设置闹钟（传递自定义时间）
	private void setAlarm(List<NewsPullTime> times) {
		StringBuilder builder = new StringBuilder();
		for (NewsPullTime time : times) {
			builder.append(time.getTaketime());
			builder.append(",");
		}
		SharePreferences.set(this, "newsPullTime", builder.toString());
		// 开始设置闹钟
		setAlarm();
	}
	
	// 设置闹钟（从本地存储获取自定义时间）
	private void setAlarm() {
		Log.d(TAG, "ProcessCode --> setAlarm");
		String timesStr = (String) SharePreferences.get(this, "newsPullTime","");
		Log.d(TAG, "timesStr = " + timesStr);
		// An empty stored schedule leaves any existing alarm unchanged.
		if(TextUtils.isEmpty(timesStr)){return;}
		String[] times = timesStr.split(",");
		// 取下一个尚未到达的拉取时间，若均已过去则取第一个时间并顺延一天
		GregorianCalendar c = new GregorianCalendar();
		// Picks the first non-last time that is still in the future. If none is found by the last
		// entry, it uses the last time when that is still ahead, otherwise the first time moved
		// one day later. Example with t1<t2<t3: now between t1 and t2 gives t2, and now after t3
		// gives t1 tomorrow. The list must be in ascending order for this to pick the next time.
		for (int i = 0; i < times.length; i++) {
			long milliTime = NewsPullTime.timeStr2Long(times[i]);
			if (i < times.length - 1) {
				if (c.getTimeInMillis() < milliTime) {
					c.setTimeInMillis(milliTime);
					break;
				}
			}else {
				if (c.getTimeInMillis() < milliTime) {
					c.setTimeInMillis(milliTime);
				} else {
					c.setTimeInMillis(NewsPullTime.timeStr2Long(times[0]));
					c.add(Calendar.DAY_OF_MONTH, 1);
				}
			}
		}

		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(getApplicationContext(), MyColumnsService.class);
		// The same request code and intent resolve to one PendingIntent, so the cancel and set
		// below replace any earlier alarm rather than adding another. RTC_WAKEUP wakes the device
		// to start this service at the chosen wall-clock time.
		PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(),	0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(pendingIntent);
		alarmManager.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pendingIntent);
		Log.d(TAG, "ProcessCode --> set Alarm success " + c.get(Calendar.DAY_OF_MONTH) + " " + c.get(Calendar.HOUR_OF_DAY)	+ ":" + c.get(Calendar.MINUTE) + ":" + c.get(Calendar.SECOND)+ ":" + c.get(Calendar.MILLISECOND));
	}



	// 显示通知栏
	private void showNotification(List<NewsItemBean> newsItemBeans) {
		// Uses the first item's getN() text as the body, falling back to a fixed prompt when it is
		// null. The fixed notification id 1 makes each new notification replace the previous one.
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(getApplicationContext());
		notifyBuilder.setContentTitle("订阅栏目有新闻更新");
		String content = newsItemBeans.get(0).getN();
		if (content == null) {
			content = "点击查看";
		}
		notifyBuilder.setContentText(content);
		notifyBuilder.setSmallIcon(R.drawable.update_version);
		notifyBuilder.setAutoCancel(true);

		Intent intent = new Intent(getApplicationContext(), MyColumnsActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// FLAG_ONE_SHOT lets the tap intent fire once. CLEAR_TOP reuses an open MyColumnsActivity
		// and clears the activities above it.
		PendingIntent pdIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);

		notifyBuilder.setContentIntent(pdIntent);
		notifyBuilder.setOnlyAlertOnce(true);
		notifyBuilder.setDefaults(Notification.DEFAULT_ALL);

		notificationManager.notify(1, notifyBuilder.getNotification());
	}



	/**
	 * Only started, never bound, so binding returns null.
	 */
	@Override
	@Nullable
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onDestroy() {
		Log.d(TAG,"LifeCircle --> onDestroy");
		super.onDestroy();
	}
}
