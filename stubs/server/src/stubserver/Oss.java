/*
 * Stand-in for the Aliyun OSS object store the app downloads its base data from and uploads
 * pictures, avatars and logs to (bucket smart-irsp, endpoint oss-cn-shenzhen.aliyuncs.com), as the
 * OSS Android SDK 2.9.5 calls it: virtual-host style http://smart-irsp.oss-cn-shenzhen.aliyuncs.com/<key>
 * (path style http://oss-cn-shenzhen.aliyuncs.com/smart-irsp/<key> too), every request signed with
 * an "Authorization: OSS <keyId>:<signature>" header. It answers GET, HEAD, PUT and DELETE of an
 * object with the headers the SDK reads (ETag, Content-Length, Last-Modified, x-oss-request-id) and
 * errors as the SDK parses them (an XML <Error> body). The image hosts the app shows pictures from
 * (pictures.example, image-storage.example, media-storage.example, storage.example,
 * avatar-storage.example) serve the same bucket by key, without signature.
 */
package stubserver;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

final class Oss {

	static final String BUCKET = "smart-irsp";

	private Oss() {
	}

	static StubServer.Reply handle(Store store, String host, String method, String rawPath,
			Map<String, String> headers, byte[] body) {
		String path = StubServer.decode(rawPath.replaceFirst("^/", ""));
		String bucket = BUCKET;
		String requestId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		if (host.endsWith("aliyuncs.com")) {
			String auth = headers.get("authorization");
			// Only the "OSS " prefix is checked here and the signature is never verified, unlike
			// OSS, which rejects a request whose signature does not match.
			if (auth == null || !auth.startsWith("OSS ")) {
				return error(403, "AccessDenied", "The request is not signed.", requestId, host);
			}
			if (host.startsWith("oss-")) {
				int slash = path.indexOf('/');
				bucket = slash < 0 ? path : path.substring(0, slash);
				path = slash < 0 ? "" : path.substring(slash + 1);
			} else {
				bucket = host.substring(0, host.indexOf('.'));
			}
			if (!bucket.equals(BUCKET)) {
				return error(404, "NoSuchBucket", "The specified bucket does not exist.", requestId, host);
			}
		}
		String key = bucket + "/" + path;
		StubServer.Reply r;
		if ("PUT".equals(method) && host.endsWith("aliyuncs.com")) {
			store.objects.put(key, body);
			r = new StubServer.Reply(200, new byte[0], "");
			r.headers.put("ETag", "\"" + md5(body) + "\"");
		} else if ("DELETE".equals(method) && host.endsWith("aliyuncs.com")) {
			store.objects.remove(key);
			r = new StubServer.Reply(204, new byte[0], "");
		} else if ("GET".equals(method) || "HEAD".equals(method)) {
			byte[] data = store.objects.get(key);
			if (data == null) return error(404, "NoSuchKey", "The specified key does not exist.", requestId, host);
			r = new StubServer.Reply(200, data, type(path));
			r.headers.put("ETag", "\"" + md5(data) + "\"");
			// This stub stamps the time of each read, whereas OSS reports when the object was last
			// written.
			r.headers.put("Last-Modified", httpDate(new Date()));
		} else {
			return error(405, "MethodNotAllowed", "The specified method is not allowed.", requestId, host);
		}
		r.headers.put("x-oss-request-id", requestId);
		r.headers.put("Date", httpDate(new Date()));
		r.headers.put("Server", "AliyunOSS");
		return r;
	}

	private static StubServer.Reply error(int code, String error, String message, String requestId, String host) {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error>\n  <Code>" + error + "</Code>\n  <Message>"
				+ message + "</Message>\n  <RequestId>" + requestId + "</RequestId>\n  <HostId>" + host
				+ "</HostId>\n</Error>\n";
		StubServer.Reply r = new StubServer.Reply(code, xml.getBytes(StandardCharsets.UTF_8), "application/xml");
		r.headers.put("x-oss-request-id", requestId);
		r.headers.put("Date", httpDate(new Date()));
		return r;
	}

	private static String type(String key) {
		String k = key.toLowerCase();
		return k.endsWith(".zip") ? "application/zip" : k.endsWith(".json") ? "application/json"
				: k.endsWith(".png") ? "image/png" : k.endsWith(".jpg") || k.endsWith(".jpeg") ? "image/jpeg"
				: "application/octet-stream";
	}

	static String md5(byte[] data) {
		try {
			return String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String httpDate(Date d) {
		SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f.format(d);
	}
}
