package com.mibetro.dashcam.ui;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.dashcam.ui.activity.tirepressure.TirePressureMainActivity;
import com.mibetro.midrive.app.AppDriver;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.function.UnaryOperator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.cloud.DashcamApi;
import stub.host.Phone;

/**
 * Tire sensors of a 4G camera from its card's accessories: each wheel's sensor scanned by its
 * code, the four bound on the cloud, then the camera told which sensor sits on which wheel.
 */
@RunWith(RobolectricTestRunner.class)
public class TireSensorsTest {

    private static final String[] SENSORS = {"A9000001", "A9000002", "A9000003", "A9000004"};
    private static final String[] SLOTS = {"tvAddSensorOne", "tvAddSensorTwo", "tvAddSensorThree", "tvAddSensorFour"};
    private final AppDriver driver = new AppDriver();
    private Phone phone;

    @Before
    public void setUp() {
        phone = Phone.start();
    }

    @After
    public void tearDown() throws Exception {
        phone.stop();
    }

    /** The card's accessories: a sensor scanned for each wheel, then Add. */
    private void addFourSensors() throws Exception {
        Cameras.home(driver, phone, Cameras.V2, true);
        driver.tap("Accessories");
        Cameras.until(driver, "the accessories", () -> driver.find("Add device") != null);
        driver.tap("Add device");
        driver.tap("tire pressure sensor");
        for (int i = 0; i < 4; i++) {
            Phone.showQrCode(SENSORS[i]);
            driver.await(() -> false, 1000); // the screen takes one wheel's tap a second (the wall clock's)
            driver.tap(SLOTS[i]);
            String sensor = SENSORS[i];
            Cameras.until(driver, "the sensor's ID", () -> driver.find(sensor) != null);
        }
        driver.tap("Add");
    }

    @Test
    public void fourScannedSensorsAreBoundAndPairedToTheCamera() throws Exception {
        addFourSensors();
        DashcamApi api = phone.cloud.api(DashcamApi.class);
        Cameras.until(driver, "the sensors on the cloud", () -> !api.subdevices.getOrDefault(Cameras.V2, new java.util.ArrayList<>()).isEmpty());
        JSONArray content = api.subdevices.get(Cameras.V2).get(0).getJSONArray("content");
        assertEquals(SENSORS[3], content.getJSONObject(3).getString("code"));

        Cameras.until(driver, "the question to connect them", () -> driver.find("Connect") != null);
        driver.tap("Connect");
        Cameras.until(driver, "the sensors paired to the camera", () -> driver.current() instanceof TirePressureMainActivity && phone.camera.tires.size() == 4);
        assertEquals(SENSORS[0], phone.camera.tires.get("lf")[0]);
    }

    @Test
    public void aCameraAnsweringItsTireStatusWithNoReadingsStillGetsTheSensorsPaired() throws Exception {
        // the tire status answered with success and nothing in it
        connectThroughACameraAnswering(status -> "{\"ResultCode\":\"0\"}");
    }

    @Test
    public void aCameraReportingNoReadingForOneWheelStillGetsTheSensorsPaired() throws Exception {
        // the tire status without the right rear wheel
        connectThroughACameraAnswering(status -> {
            JSONObject reply = JSON.parseObject(status);
            reply.getJSONObject("Result").remove("tpms_rr");
            return reply.toJSONString();
        });
    }

    /** The four added, then Connect with the camera's tire status changed on its way to the app. */
    private void connectThroughACameraAnswering(UnaryOperator<String> tireStatus) throws Exception {
        addFourSensors();
        Cameras.until(driver, "the question to connect them", () -> driver.find("Connect") != null);
        // between the app and the camera
        String camera = System.getProperty(ApiRequests.HOST_PROPERTY);
        HttpServer between = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        between.createContext("/", exchange -> {
            URI uri = exchange.getRequestURI();
            String reply = new Scanner(new URL("http://" + camera + uri).openStream(), "UTF-8").useDelimiter("\\A").next();
            if (uri.getPath().equals("/app/gettirestatus")) {
                reply = tireStatus.apply(reply);
            }
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        between.start();
        System.setProperty(ApiRequests.HOST_PROPERTY, "127.0.0.1:" + between.getAddress().getPort());
        try {
            driver.tap("Connect");
            Cameras.until(driver, "the sensors paired to the camera", () -> driver.current() instanceof TirePressureMainActivity && phone.camera.tires.size() == 4);
        } finally {
            between.stop(0);
        }
    }
}
