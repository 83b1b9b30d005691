/*
 * Checks the figures that PingResult derives from ping packages, and the JSON report that
 * PingDataBean builds, using Robolectric for the NetworkInfo shadow. The first test shows which
 * packages count toward delay, loss and TTL, and that a null package list leaves all three at
 * zero. The second test checks the report's copied fields, the network status code, the roaming
 * flag read from the NetworkInfo, the static index, and one record per package.
 */
package app.sdk;

import static org.junit.Assert.assertEquals;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quatetia.netanalysis.UCNetAnalysisManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;
import java.util.Collections;

/** Job 18: the ping figures and the JSON report. */
@RunWith(RobolectricTestRunner.class)
public class PingReportTest {

    @Test
    public void figuresCountOnlySuccessfulPackagesWithADelay() {
        PingResult result = new PingResult("10.0.0.1", 1L).addPackages(Arrays.asList(
                new PingPackage(0, 50, CmdStatus.CMD_STATUS_SUCCESSFUL),
                new PingPackage(10, 64, CmdStatus.CMD_STATUS_SUCCESSFUL),
                new PingPackage(30, 60, CmdStatus.CMD_STATUS_FAILED),
                null,
                new PingPackage(15, 63, CmdStatus.CMD_STATUS_SUCCESSFUL)));
        // Only the successful packages with delays 10 and 15 count: (10 + 15) / 2 = 12.5, which is
        // expected as 13.
        assertEquals(13, result.getAverageDelay());
        // Three of the five entries are lost: the zero-delay success, the failure and the null. 3
        // / 5 gives 60 percent.
        assertEquals(60, result.getLossPercent());
        assertEquals(64, result.getTtl());
        // One failure among three packages is 33.3 percent, which is expected as 33.
        assertEquals(33, new PingResult("10.0.0.1", 1L).addPackages(Arrays.asList(
                new PingPackage(10, 64, CmdStatus.CMD_STATUS_SUCCESSFUL),
                new PingPackage(20, 64, CmdStatus.CMD_STATUS_SUCCESSFUL),
                new PingPackage(0, 0, CmdStatus.CMD_STATUS_FAILED))).getLossPercent());
        // After a null list no earlier package survives, so every figure drops to zero.
        result.addPackages(null);
        assertEquals(0, result.getAverageDelay());
        assertEquals(0, result.getLossPercent());
        assertEquals(0, result.getTtl());
    }

    @Test
    public void reportHasTheFiguresAndOneRecordPerPackage() throws Exception {
        // A connected, available Wi-Fi NetworkInfo; its roaming flag is changed later in this
        // test.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        NetStateInfo net = new NetStateInfo(NetStateInfo.NetStatus.WIFI, 3, wifi, 0);
        PingDataBean bean = new PingDataBean();
        bean.setDstIp("10.0.0.1");
        bean.setAverageDelay(13);
        bean.setPackageLossRate(25);
        bean.setTtl(64);
        // The static index is copied into the report's "index" field.
        UCNetAnalysisManager.index = 4;
        JSONObject report = new JSONObject(bean.toJson(net, "game.example", Arrays.asList(
                new PingPackage(10, 64, CmdStatus.CMD_STATUS_SUCCESSFUL),
                new PingPackage(0, 0, CmdStatus.CMD_STATUS_FAILED))));
        assertEquals("10.0.0.1", report.getString("targetIp"));
        assertEquals(13, report.getInt("averageDelay"));
        assertEquals(25, report.getInt("packageLossRate"));
        // The WIFI status is written as 1.
        assertEquals(1, report.getInt("netStatus"));
        assertEquals(0, report.getInt("roaming"));
        assertEquals(4, report.getInt("index"));
        JSONArray records = report.getJSONArray("records");
        assertEquals(2, records.length());
        assertEquals("CMD_STATUS_FAILED", records.getJSONObject(1).getString("status"));
        // roaming is read from the NetworkInfo when toJson runs, not when NetStateInfo is built,
        // because changing it afterwards turns the report's 1 on.
        wifi.setRoaming(true);
        JSONObject roaming = new JSONObject(bean.toJson(net, "game.example", Collections.emptyList()));
        assertEquals(1, roaming.getInt("roaming"));
        // An empty package list gives an empty records array, not a missing one.
        assertEquals(0, roaming.getJSONArray("records").length());
    }
}
