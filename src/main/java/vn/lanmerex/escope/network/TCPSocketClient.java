/*
 * Keeps one TCP connection to port 6000 on the host from AppController's server address.
 * runConnectTCPServer connects on a background thread, then starts a reader thread. That thread
 * decodes each read as UTF-8, answers keepalive messages and passes any other text to the received
 * listener. A 35-second CountDownTimer, restarted by each keepalive, treats expiry as a lost link.
 * Loss by timeout or by a failed read closes everything through destroyTCPClient and calls the
 * lost-connection listener.
 */
package vn.lanmerex.escope.network;

import android.os.CountDownTimer;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Arrays;

import vn.lanmerex.android.utils.EScopeError;
import vn.lanmerex.escope.controller.Response;
import vn.lanmerex.escope.models.AppController;

public class TCPSocketClient {
	private final static String TAG = TCPSocketClient.class.getSimpleName();

	private static final int TCP_SOCKET_SERVER_PORT = 6000;
	/**
	 * Shared by all instances. Each constructor overwrites it with AppController's address, and a
	 * null address fails the connect at once.
	 */
	private static String TCP_SOCKET_SERVER_ADDRESS = "localhost";
	private Thread threadMainSocket = null;
	private Socket mSocket;
	private OutputStream mOutputStream;
	private InputStream mInputStream;
	private byte[] bytesSend = null;
	private byte[] bytesRead = null;

	/**
	 * True only while handleKeepAlive runs, so its direct onFinish call skips the loss handling; a
	 * real expiry sees false and drops the connection.
	 */
	private boolean isReceivedKeepAlive = false;

	private Response.ResultListener<String> listenerReceived;
	private Response.LostConnectionListener lostConnectionListener;

	private TimerKeepAlive mTimerKeepAlive;
	private final static int BUFFER_LENGTH = 2048;
	private final static int TIME_OUT = 5000;

	public TCPSocketClient() {
		// The timer starts here, before any connect. CountDownTimer needs a Looper on the
		// constructing thread, which is where expiry is delivered.
		mTimerKeepAlive = new TimerKeepAlive(35000, 1000);
		mTimerKeepAlive.start();
		TCP_SOCKET_SERVER_ADDRESS = AppController.shareInstance()
				.getServerAddress();
	}

	public void setOnSocketReceivedListener(Response.ResultListener<String> listener) {
		listenerReceived = listener;
	}

	public void setOnLostConnectionListener(
			Response.LostConnectionListener listener) {
		lostConnectionListener = listener;
	}

	/**
	 * Allocates fresh 2048-byte buffers and returns at once. error gets
	 * EScopeError.connectFailure() for a null address or a failed connect; otherwise the reader
	 * starts before connect.onSuccess is called.
	 */
	public synchronized void runConnectTCPServer(final Response.Listener connect,
			final Response.ErrorListener<String> error) {
		bytesRead = new byte[BUFFER_LENGTH];
		bytesSend = new byte[BUFFER_LENGTH];

		Thread threadStartConnect = new Thread(new Runnable() {

			@Override
			public void run() {
				if (TCP_SOCKET_SERVER_ADDRESS == null) {
					Log.e(TAG, "ip address invalid or error");
					error.onError(EScopeError.connectFailure());
				} else if (!initTCPSocket()) {
					error.onError(EScopeError.connectFailure());
				} else {
					receivedResponse();
					connect.onSuccess();
				}
			}
		});
		threadStartConnect.start();
	}

	/**
	 * Connects within 5,000 ms. On IOException it cancels the keepalive timer and returns false.
	 * Either stream is null if fetching it threw.
	 */
	private synchronized boolean initTCPSocket() {
		boolean result = false;
		Log.d(TAG, "IP NHV-CAM: " + TCP_SOCKET_SERVER_ADDRESS);
		try {
			SocketAddress sockaddr = new InetSocketAddress(
					TCP_SOCKET_SERVER_ADDRESS, TCP_SOCKET_SERVER_PORT);
			mSocket = new Socket();
			mSocket.connect(sockaddr, TIME_OUT);
		} catch (IOException e) {
			mTimerKeepAlive.cancel();
			e.printStackTrace();
			return result;

		}

		if (mSocket != null) {
			result = true;
			mInputStream = getInputStream(mSocket);
			mOutputStream = getOutputStream(mSocket);
			Log.d(TAG, "Socket client init success");
		}
		return result;
	}

	private synchronized void receivedResponse() {
		Runnable runnable = new Runnable() {
			public void run() {
				int readBytesReceived = 0;
				// Runs until mSocket is null. Each blocking read takes up to 2048 bytes and is
				// handled as one message, so split or merged messages arrive just as they were
				// read. With no input stream the count stays 0, which counts as a loss.
				while (mSocket != null) {
					try {
						if (mInputStream != null) {
							readBytesReceived = mInputStream.read(bytesRead);
							Log.e(TAG, "readBytesReceived = "
									+ readBytesReceived);
						}
					} catch (IOException e) {
						e.printStackTrace();
						readBytesReceived = -1;
					}

					// read returns -1 at end of stream. That case, 0, and an IOException are all
					// treated as lost connection, unless destroyTCPClient (the caller or the
					// keepalive timer) closed the socket first: then the reader just ends.
					if (readBytesReceived <= 0) {
						synchronized (TCPSocketClient.this) {
							if (mSocket == null) {
								break;
							}
							destroyTCPClient();
						}
						mTimerKeepAlive.cancel();
						Log.e(TAG, "cancel immediate");
						if (lostConnectionListener != null) {
							lostConnectionListener.onLostConnection();
						}
					} else {
						try {
							String received = new String(Arrays.copyOf(
									bytesRead, readBytesReceived), "UTF-8");
							Log.v(TAG, "Received = " + received);
							// Text containing "keepalive" anywhere is answered as a keepalive and
							// not forwarded, even if other data shares the same read.
							if (received.contains("keepalive")) {
								handleKeepAlive();
							} else {
								// A null listener throws here on the reader thread, so set it
								// before connecting.
								listenerReceived.onResponse(received);
							}
						} catch (UnsupportedEncodingException e2) {
							e2.printStackTrace();
						}
					}

				}
			}
		};
		threadMainSocket = new Thread(runnable);
		threadMainSocket.start();
	}

	/**
	 * 
	 * func - handle if receive request keep alive from device
	 * 
	 */

	private void handleKeepAlive() {
		// Runs on the reader thread. The flag makes the direct onFinish call only log. The reply
		// is then sent and the timer restarted, so the server must send a keepalive at least every
		// 35 seconds or the link is dropped.
		isReceivedKeepAlive = true;
		mTimerKeepAlive.onFinish();
		String keepAliveTag = "<keepalive>ok</keepalive>";
		sendRequest(keepAliveTag);
		mTimerKeepAlive.start();
		isReceivedKeepAlive = false;
	}

	/**
	 * 
	 * @param stringRequest
	 * 
	 *            func - send request to NHV-Cam
	 * 
	 */

	public synchronized boolean sendRequest(String stringRequest) {
		// Returns true only when the request was written to an open stream.
		boolean result = false;
		try {
			// Replaces the buffer allocated in runConnectTCPServer. With the socket closed nothing
			// is written and false is returned; the log line runs either way.
			bytesSend = stringRequest.getBytes("UTF-8");
			if (mOutputStream != null && mSocket != null) {
				mOutputStream.write(bytesSend, 0, bytesSend.length);
				result = true;
			}
			Log.i(TAG, "string request sending: " + stringRequest
					+ " whith length = " + bytesSend.length);

		} catch (IOException e) {
			e.printStackTrace();
			Log.e(TAG, "string request sending failed: " + stringRequest);
		}

		return result;
	}

	/**
	 * 
	 * func - destroy NHV socket
	 * 
	 */

	public synchronized void destroyTCPClient() {
		// Closes and nulls the input stream, the output stream and the socket, in that order.
		// Nulling mSocket ends the reader loop and makes sendRequest return false. A second call
		// finds every field null and only logs. An IOException skips the remaining steps.
		Log.w(TAG, "close socket really");
		try {
			if (mInputStream != null) {
				mInputStream.close();
				mInputStream = null;
			}

			if (mOutputStream != null) {
				mOutputStream.close();
				mOutputStream.flush();
				mOutputStream = null;
			}

			if (mSocket != null) {
				mSocket.close();
				mSocket = null;
				mTimerKeepAlive.cancel();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private InputStream getInputStream(Socket socket) {
		InputStream inputStream = null;
		try {
			inputStream = socket.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return inputStream;
	}

	private OutputStream getOutputStream(Socket socket) {
		OutputStream outputStream = null;
		try {
			outputStream = socket.getOutputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return outputStream;
	}

	class TimerKeepAlive extends CountDownTimer {

		public TimerKeepAlive(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {

		}

		@Override
		public void onFinish() {
			Log.e(TAG, "Timer finish");

			// Expiry with the flag false destroys the connection and notifies the listener. The
			// reader then sees mSocket null and exits without a second notice.
			if (!isReceivedKeepAlive) {
				Log.e(TAG, "lost server finish");
				destroyTCPClient();
				if (mTimerKeepAlive != null) {
					mTimerKeepAlive.cancel();
				}
				if (lostConnectionListener != null) {
					lostConnectionListener.onLostConnection();
				}
			}
		}

	}
}
