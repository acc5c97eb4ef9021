/*
 * Answers every query the same way, whatever its URI, projection, arguments or sort order. It
 * reads the selection as JSON, keeps the PLACES whose name or address contains the lower-cased
 * keyword, and ranks them by metres() from the given position or from HOME_LAT/HOME_LON. It then
 * returns one page of them as a MatrixCursor; insert, delete and update change nothing.
 */
package locationservice;

/*
 * STAND-IN. A small working replacement of the external location-service app (package
 * com.lanrovan365.locationService), which cannot be had. It replaces that app's content provider
 * content://com.lanrovan365.locationProvider/locations, which ChooseTargetNearBy.queryNearby queries with a
 * JSON selection {page, size, query, lat, lon, responsetimeout}. It answers from the places it holds: rows
 * whose name or address holds the keyword, nearest first, one page of them, with the columns loadPage reads
 * (_id, uuid, name, address, distance, lat, lon, source). Without lat/lon it measures from its own position.
 * Tests register it with Robolectric: Robolectric.setupContentProvider(LocationProvider.class, AUTHORITY),
 * and install PACKAGE with the ShadowPackageManager so ApkDownloader.isLocationServiceInstalled sees it.
 */

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationProvider extends ContentProvider {

	public static final String AUTHORITY = "com.lanrovan365.locationProvider";
	public static final String PACKAGE = "com.lanrovan365.locationService";

	/** Source type of the rows (TradeTarget's source): this location service. */
	static final int SOURCE = 1;

	/** Own position, used when the caller sends none. */
	static final double HOME_LAT = 39.9087, HOME_LON = 116.3975;

	/** The places it holds: name, address, lat, lon. */
	static final Object[][] PLACES = {
			{ "人民广场", "中心大街1号", 39.9087, 116.3975 },
			{ "中心火车站", "站前路8号", 39.9022, 116.4270 },
			{ "市图书馆", "文化路21号", 39.9310, 116.3890 },
			{ "第一人民医院", "健康路5号", 39.9180, 116.4120 },
			{ "滨江大酒店", "滨江路66号", 39.8990, 116.3800 },
			{ "商务酒店", "中心大街88号", 39.9120, 116.4010 },
			{ "百货商场", "商业街3号", 39.9150, 116.4100 },
			{ "家常菜馆", "商业街17号", 39.9148, 116.4108 },
			{ "咖啡馆", "文化路9号", 39.9295, 116.3902 },
			{ "机场", "机场路1号", 40.0799, 116.6031 },
			{ "长途汽车站", "站前路30号", 39.9010, 116.4290 },
			{ "会展中心", "会展路2号", 39.9570, 116.3880 },
	};

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		JSONObject q;
		try {
			q = new JSONObject(selection == null ? "{}" : selection);
		} catch (JSONException e) {
			q = new JSONObject();
		}
		int page = Math.max(1, q.optInt("page", 1)), size = q.optInt("size", 20);
		String keyword = q.optString("query", "").toLowerCase();
		double lat = q.optDouble("lat", HOME_LAT), lon = q.optDouble("lon", HOME_LON);

		List<Object[]> found = new ArrayList<>();
		for (int i = 0; i < PLACES.length; i++) {
			Object[] p = PLACES[i];
			if (((String) p[0]).toLowerCase().contains(keyword) || ((String) p[1]).toLowerCase().contains(keyword))
				found.add(new Object[] { i + 1, p, metres(lat, lon, (Double) p[2], (Double) p[3]) });
		}
		found.sort((a, b) -> Double.compare((Double) a[2], (Double) b[2]));

		MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "uuid", "name", "address", "distance", "lat", "lon", "source" });
		for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
			Object[] row = found.get(i), p = (Object[]) row[1];
			double d = (Double) row[2];
			cursor.addRow(new Object[] { row[0], UUID.nameUUIDFromBytes(((String) p[0]).getBytes(StandardCharsets.UTF_8)).toString(), p[0], p[1],
					d < 1000 ? Math.round(d) + "米" : String.format(Locale.ROOT, "%.1f公里", d / 1000), p[2], p[3], SOURCE });
		}
		return cursor;
	}

	/** Great-circle distance in metres. */
	static double metres(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/vnd." + AUTHORITY + ".locations";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
