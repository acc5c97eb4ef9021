/*
 * Posts an XML body to the server and turns the reply into a local file. The body is zipped as a
 * single entry named content and XOR-encoded with a token built from the user name or the word
 * anonymous. It is then sent to /transfer with credentials, an anonymous flag or a uid header. The
 * reply is XOR-decoded with the same token in 4096-byte blocks, written to a temporary zip,
 * unzipped into tempFile and exposed through getPayload. canStart requires a non-empty body and a
 * network, and execute retries only timeouts, at most twice. Every failure is reported as a
 * negative result.count with a remark.
 */
package com.lanrovan.task;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import com.lanrovan.AppContext;
import com.lanrovan.UserSession;
import com.lanrovan.util.CrashLogger;
import com.lanrovan.util.HttpUtil;
import com.lanrovan.util.TextCodec;
import com.lanrovan.util.ZipUtil;
import com.lanreVex.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;

/**
 * @ClassName: UploadTask
 * @Description: 各种保存删除上传更新任务
 */
public class UploadTask extends Task {

	/**
	 * 构造函数
	 */
	public UploadTask() {
		super(true);
	}

	/**
	 * http连接超时时间
	 */
	private long connectTimeout;
	/**
	 * http读取超时时间
	 */
	private long readTimeout;
	/**
	 * 是否匿名
	 */
	private boolean anonymous;
	/**
	 * 用户名
	 */
	private String username;
	/**
	 * 密码
	 */
	private String password;
	/**
	 * body体
	 */
	private String body;

	public void setConnectTimeout(long connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public void setReadTimeout(long readTimeout) {
		this.readTimeout = readTimeout;
	}

	public boolean isAnonymous() {
		return anonymous;
	}

	/**
	 * 设置body体xml文本
	 * 
	 * @param text
	 */
	public void setBody(String text) {
		body = text;
	}

	/**
	 * 任务结果，字符串作为body体
	 * 
	 * @param result
	 */
	@Override
	public final void onTaskResult(Object result) {
		// A String result replaces whatever setBody stored; a result of any other type leaves the
		// body unchanged.
		if (result instanceof String) {
			body = (String) result;
		}
	}

	/**
	 * 设置匿名
	 * 
	 * @param anonymous
	 */
	public void finish(boolean anonymous) {
		// Only stores the anonymous flag. buildAuthToken and buildRequest both read it, so it must
		// be set before execute runs.
		this.anonymous = anonymous;
	}

	/**
	 * 设置用户名
	 * 
	 * @param username
	 */
	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * 设置密码
	 * 
	 * @param password
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * 检测是否能启动
	 */
	@Override
	protected final boolean canStart() {
		// A null or empty body fails with -1 before the network is checked; a valid body with no
		// network fails with -8.
		if (body != null && body.length() > 0) {
			// 没有可用网络
			if (!HttpUtil.isNetworkAvailable()) {
				result.enabled = false;
				result.count = -8;
				result.remark = AppContext.getInstance().getContext().getString(R.string.txtNoNetworkPrompt);
				return false;
			}
			return true;
		}
		// 参数错误
		result.enabled = false;
		result.count = -1;
		result.remark = AppContext.getInstance().getContext().getString(R.string.txtParamError);
		return false;
	}

	/**
	 * 执行
	 */
	protected boolean execute() {
		// 重试次数
		int retryTimes = 0;
		// 超时时间，第一次重试设定为60s
		long timeout = 60000L;

		// The token is built first because buildRequest encodes the zipped body with it, and
		// saveResponse later decodes the reply with the same bytes.
		byte[] authToken = buildAuthToken();
		HttpPost request = buildRequest(authToken);
		// Both failures give -3; the remark ends with a period only when the token was built but
		// the request could not be.
		if (authToken == null || request == null) {
			result.enabled = false;
			result.count = -3;
			result.remark = "联网失败！请联系Acme客服";
			if (authToken != null)
				result.remark += ".";
			return false;
		}
		// 任务处于运行状态时循环
		while (state == 1) {
			// 执行网络请求
			if (sendRequest(request, authToken, (int) timeout))
				return true;
			// 如果是网络超时，并且重试次数小于2，重试
			if (result.count == -10 && retryTimes < 2) {
				// Only a timeout (-10) is retried, at most twice. reset deletes the previous reply
				// file. enabled is set back to true because sendRequest and saveResponse record an
				// error only while it is true. The timeout grows from 60000 to 120000 and then
				// 180000 ms.
				reset();
				retryTimes++;
				// 设置超时时间
				timeout += 60000L;
				result.enabled = true;
				result.count = 0;
				result.remark = "";
			} else {
				// Any other failure code ends the task at once, keeping the code and remark that
				// sendRequest or saveResponse set.
				return false;
			}
		}
		return false;
	}

	/**
	 * 获取解压后的响应文件
	 */
	protected Object getPayload() {
		// tempFile is null until saveResponse creates the unzip target.
		return tempFile;
	}

	/**
	 * 获取连接超时时间
	 * 
	 * @return
	 */
	public long getConnectTimeout() {
		return connectTimeout;
	}

	/**
	 * 获取读取超时时间
	 * 
	 * @return
	 */
	public long getReadTimeout() {
		return readTimeout;
	}

	/**
	 * 重置任务，同时删除临时文件
	 */
	@Override
	public final void reset() {
		// The reply file is deleted before super.reset, so a retry never leaves the previous reply
		// on disk; the field still refers to the deleted file.
		deleteTempFile();
		super.reset();
	}

	/**
	 * 构造包含xml文档的zip文档系列，先xor，再发送
	 * 
	 * @param authToken
	 *            spice
	 * @param chunkSize
	 *            zip文档的分段大小
	 * @return 包含xml文档的zip文档
	 * @throws IOException
	 */
	private ByteArrayOutputStream buildChunks(byte[] authToken, int chunkSize)
			throws IOException {
		// 获取二进制数据
		byte[] buff = body.getBytes("utf-8");
		// 构造输出流
		ByteArrayOutputStream chunkStream = new RawByteArrayStream(this);
		if (buff != null) {
			ZipOutputStream zstream = null;
			try {
				zstream = new ZipOutputStream(chunkStream);
				// 写入entry条目
				zstream.putNextEntry(new ZipEntry("content"));
				// 写入zip流
				zstream.write(buff);
				// 刷入
				zstream.flush();
			} finally {
				if (zstream != null)
					// 关闭
					zstream.close();
			}
		}
		// zip文档
		byte[] zipContent = chunkStream.toByteArray();
		// xor文档并按固定长度分段
		int chunkLength;
		// 分段数量
		int chunkCount = (int) Math.ceil((double) zipContent.length
				/ (double) chunkSize);
		// 计数
		int chunkCounter = 0;
		// 起始
		int chunkStart = 0;
		// 循环xor
		for (; chunkCounter < chunkCount; chunkCounter++) {
			// Example: a 9000-byte zip with chunkSize 4096 gives chunkCount 3, and blocks of 4096,
			// 4096 and 808 bytes are encoded from offsets 0, 4096 and 8192.
			chunkLength = Math.min(chunkSize, zipContent.length - chunkCounter
					* chunkSize);
			if (chunkLength <= 0)
				break;
			// zip文档xor
			TextCodec.xorBytes(zipContent, chunkStart, chunkLength, authToken);
			// 移动位置
			chunkStart += chunkSize;
		}
		return chunkStream;
	}

	/**
	 * 构造请求参数
	 * 
	 * @param authToken
	 *            xor后byte对象
	 * @return
	 */
	private HttpPost buildRequest(byte[] authToken) {
		// 数据为空直接返回
		if (authToken == null) {
			return null;
		}
		
		ByteArrayOutputStream chunkStream = null;
		try {
			// 构造httppost对象
			HttpPost post = new HttpPost("/transfer");
			// 头部加入keep-alive
			post.setHeader("Connection", "Keep-Alive");
			// 设置内容类型
			post.setHeader("content-type", "application/octet-stream");
			// 设置格式标示
			post.setHeader("X-format", "1");
			// 设置压缩模式
			post.setHeader("Accept-Encoding", "identity");
			// 获取uid
			String uid = UserSession.getInstance().getUid();

			// Anonymous requests send only the flag. Otherwise a username or password set on the
			// task takes precedence over the session's values, and if either ends up empty the uid
			// header is sent instead. When there are no credentials and no uid, the method returns
			// null. buildAuthToken follows the same branches, so both must choose the same one for
			// a given task.
			if (anonymous) {
				// 设置匿名标志，不进行用户密码验证
				post.setHeader("anonymous", "1");
			} else {
				// 用户名密码自身处理
				String username;
				String password;
				// 获取用户名
				if (this.username != null)
					username = this.username;
				else
					username = UserSession.getInstance().getUsername();
				// 获取密码
				if (this.password != null)
					password = this.password;
				else
					password = UserSession.getInstance().getPassword();
				// 用户名密码如果空
				if (username == null || username.length() <= 0
						|| password == null || password.length() <= 0) {
					// 如果uid存在，设置uid
					if (uid != null && uid.length() > 0) {
						post.setHeader("uid", uid);
					} else {
						Log.e("HttpTask",
								"none of user & password & uid exception!");
						return null;
					}
				} else {
					// 去除头尾空格
					username = username.trim();
					// The trimmed values are sent: the user name is Base64 without line wrapping
					// after a === prefix, and the password is sent unchanged.
					password = password.trim();
					// 用户名编码后加上===前缀
					post.setHeader("Username", "===" + Base64.encodeToString(username.getBytes("utf-8"), Base64.NO_WRAP));
					// 设置密码
					post.setHeader("Password", password);
				}
			}
			// 构造分段xor后的zip流
			chunkStream = buildChunks(authToken, 4096);
			// 设置httppost的请求流
			post.setEntity(new ByteArrayEntity(chunkStream.toByteArray()));
			// 返回httppost
			return post;
		} catch (Exception e) {
			// Any failure, including an IOException while zipping, returns null, which execute
			// reports as -3.
			return null;
		} finally {
			// Errors while closing the stream are ignored so they cannot replace the request
			// already built.
			try {
				if (chunkStream != null)
					chunkStream.close();
			} catch (Exception eex) {
			}
		}
	}

	/**
	 * 是否网页跳转
	 * 
	 * @param buffer
	 * @return
	 */
	private boolean isHtmlRedirect(byte[] buffer) {
		try {
			// 首次读取回来的不能是httpresponse字段和html字段，如果有，就是服务器跳转产生的页面
			String s = new String(buffer, "utf-8");
			s = s.toLowerCase();
			// The test ignores case and matches html anywhere in the text; a match records -8 with
			// the redirect message.
			if (s.indexOf("html") >= 0) {
				// 判断为网络跳转错误
				result.enabled = false;
				result.count = -8;
				result.remark = AppContext.getInstance().getContext().getString(R.string.netRedirected);
				return true;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 保存http返回的流
	 * 
	 * @param response
	 * @param authToken
	 * @return
	 */
	private boolean saveResponse(HttpResponse response, byte[] authToken) {
		if (response != null) {
			// 如果已经存在临时文件
			if(tempFile != null){
				// 删除存在的临时文件
				deleteTempFile();
			}
			FileOutputStream fos = null;
			File tempZipFile = null;
			try {
				InputStream is = response.getEntity().getContent();
				File cacheDir = getCacheDir();
				String uuid = UUID.randomUUID().toString();
				// The temp zip prefix is the 36-character UUID cut to 33 characters plus zp, so it
				// differs from the final file, which uses the full UUID; createTempFile also adds
				// its own random part to each name.
				tempZipFile = File.createTempFile(uuid.substring(0,uuid.length() - 3) + "zp", ".txt", cacheDir);
				fos = new FileOutputStream(tempZipFile);
				// 4k缓存
				byte[] buffer = new byte[4096];
				while (true) {
					// 当前分段已读取的长度
					int bytesRead = 0;
					int contentLength;
					// Reads until the buffer holds a full 4096 bytes, so every decoded block
					// starts at a multiple of 4096 in the stream, the block size buildChunks uses;
					// only the last block can be shorter.
					do {
						contentLength = is.read(buffer, bytesRead, 4096 - bytesRead);
						// read returns -1 at the end of the stream; a return of 0 also ends
						// reading.
						if (contentLength <= 0 || contentLength == -1)
							break;
						// 每个分段首次读取时，判断是否是网络跳转字符串
						if ((bytesRead == 0) && (contentLength > 0) && isHtmlRedirect(buffer)) {
							is.close();
							return false;
						}
						// 移动到末尾
						bytesRead += contentLength;
					} while (bytesRead < 4096);
					if (bytesRead > 0) {
						// 异或解码
						TextCodec.xorBytes(buffer, 0, bytesRead, authToken);
						// 写入到中转文件
						fos.write(buffer, 0, bytesRead);
					}
					// Once the stream is exhausted, the outer loop ends after the final partial
					// block has been written.
					if (contentLength <= 0) {
						// 读取完毕
						fos.close();
						break;
					}
				}
				// 关闭输入流
				is.close();
				// 构造输入流读取中转文件
				FileInputStream fis = new FileInputStream(tempZipFile);
				// 构造解压输出
				tempFile = File.createTempFile(uuid, ".txt", cacheDir);
				// 初始化解压输出流
				fos = new FileOutputStream(tempFile);
				// 解压
				ZipUtil.unzip(fis, fos);
				// The decoded zip is deleted in finally on every path, so only the unzipped
				// tempFile remains.
				return true;
			} catch (Exception e) {
				// Only the first error is kept: -2, with the cache error text followed by the
				// exception message.
				if(result.enabled){
				        result.enabled = false;
				        result.count = -2;
				        result.remark = AppContext.getInstance().getContext().getString(R.string.txtCacheHttpError) + e.getMessage();
				        Log.e("acme","file:" + tempFile);
				}
			} finally {
				// fos is the last output stream opened, which after a successful download is the
				// unzip target.
				if (fos != null) {
					try {
						fos.close();
					} catch (Exception eex) {
					}
				}
				// 删除临时文件
				if(tempZipFile != null && tempZipFile.exists()){
					tempZipFile.delete();
				}
			}
		}
		return false;
	}
	
	/**
	 * 发送请求
	 * 
	 * @param request
	 * @param authToken
	 * @param timeout
	 * @return
	 */
	private boolean sendRequest(HttpUriRequest request, byte[] authToken,
			int timeout) {
		try {
			// 获取网络连接管理器
			final ConnectivityManager connectivityManager = (ConnectivityManager) AppContext.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			// 获取网络信息
			final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			// 网络断网
			if ((networkInfo == null) || !networkInfo.isConnected()) {
				// Being offline is thrown as HttpException, so it is reported as -4 with the
				// offline text and is never treated as a retryable timeout.
				throw new HttpException(AppContext.getInstance().getContext().getString(R.string.networkOffline));
			}
			// 执行请求
			final HttpResponse response = HttpUtil.execute(URI.create(AppContext.serverUrl), request, timeout);
			// Any status other than 200 gives -3, and the body is not read.
			if (response.getStatusLine().getStatusCode() != 200) {
				// 判断为网络跳转错误
				result.enabled = false;
				result.count = -3;
				result.remark = AppContext.getInstance().getContext().getString(R.string.netwrokConnectError);
			} else {
				return saveResponse(response, authToken);
			}
		} catch (HttpException e) {
			if (result.enabled) {
				result.enabled = false;
				// 设置错误为二机交互错误
				result.count = -4;
				result.remark = e.getMessage();

				CrashLogger.logStackTrace(e);
			}
		} catch (Exception e) {
			// Only the first failure is recorded. A message containing both time and out
			// (case-sensitive, e.g. Read timed out) or 超时 is classed as -10, the only code execute
			// retries; any other message gives -4.
			if (result.enabled) {
				// 网络错误
				result.enabled = false;
				// 获取异常消息
				String msg = e.getMessage();
				// 超时异常处理
				if (msg != null && (msg.contains("time") && msg.contains("out") || msg.contains("超时"))) {
					// 超时错误
					result.count = -10;
					result.remark = AppContext.getInstance().getContext().getString(R.string.networkTimeout);
				} else {
					// 网络中断
					Log.e("HttpTask", "send exception: " + msg);
					// 二机交互网络失败
					result.count = -4;
					result.remark = AppContext.getInstance().getContext().getString(R.string.netwrokConnectError);
				}
				CrashLogger.logStackTrace(e);
			}
		}
		return false;
	}

	/**
	 * 获取cachedir
	 * 
	 * @return
	 */
	private static File getCacheDir() {
		File cacheDir;
		try {
			// Prefers a lanrovan folder on mounted external storage and creates it if needed;
			// otherwise, or on any exception, it falls back to AppContext.getStoragePath(null).
			if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
				cacheDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/lanrovan");
				if (!cacheDir.exists()) {
					cacheDir.mkdirs();
				}
			} else {
				cacheDir = new File(AppContext.getStoragePath(null));
			}
		} catch (Exception e) {
			// 获取应用缓存目录
			cacheDir = new File(AppContext.getStoragePath(null));
		}
		return cacheDir;
	}
	
    // 临时文件
    private File          tempFile    = null;

	/**
	 * 删除临时文件
	 */
	private void deleteTempFile() {
	    // A file that was never created or no longer exists is ignored.
	    if(tempFile != null && tempFile.exists()){
            tempFile.delete();
        }
    }
	
	/**
	 * 构造用于xor的密钥数据
	 * @return
	 */
	private byte[] buildAuthToken(){
		try {
			String uid = UserSession.getInstance().getUid();
			String username;
			String password;
			byte[] buffer = null;
			// Must follow the same branches as buildRequest. Anonymous and uid-only users get the
			// bytes of anonymous, and users with credentials get their trimmed user name; the
			// password never enters the token.
			if(anonymous){// 匿名访问
				buffer = "anonymous".getBytes("utf-8");
			}else{
				if(this.username != null){
					username = this.username;
				}else{
					username = UserSession.getInstance().getUsername();
				}
				if(this.password != null){
					password = this.password;
				}else{
					password = UserSession.getInstance().getPassword();
				}
				if(username == null || username.length() <= 0 || password == null || password.length() <= 0){
					if(uid != null && uid.length() > 0){
						buffer = "anonymous".getBytes("utf-8");
					}else{
						Log.e("HttpTask", "none of user & password & uid exception!");
						return null;
					}
				}else{
					username = username.trim();
					password = password.trim();
					// 使用去除空格后的用户名字节，编码后的字符串未被使用
					StringBuffer prefixed = new StringBuffer().append("===");
					buffer = username.getBytes("utf-8");
					prefixed.append(Base64.encodeToString(buffer, Base64.NO_WRAP));
				}
			}
			// TextCodec.getKey() is combined over buffer.length bytes with the chosen bytes as the
			// key, and the array returned is the token.
			return TextCodec.xorBytes(TextCodec.getKey(),0,buffer.length,buffer);
			} catch (Exception e) {
				// Any failure returns null, which execute reports as -3 without building a
				// request.
				if(e.getMessage() != null){
					Log.e("HttpTask", "getSpice exception = "+e.getMessage());
				}
			return null;
		}
	}

}
