package stub.cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in endpoints of the car service (part of the cloud stand-in, see CloudServer): the model
 * catalogue the vehicle picker walks (brand, series, displacement, year), and each user's cars
 * with the devices bound to them (DeviceApi's cloud and offline devices with an accountCarId).
 */
public class CarApi implements CloudServer.Api {

    /** The catalogue: brand "letter-name" -> series -> displacement -> years. */
    private static final String[][] CATALOGUE = {
            // brand id, brand, series id, series, displacements, years
            {"1", "A-Audi", "11", "A4L", "1.4T,2.0T", "2019,2020"},
            {"1", "A-Audi", "12", "Q5L", "2.0T", "2020,2021"},
            {"2", "B-BMW", "21", "3 Series", "1.5T,2.0T", "2019,2021"},
            {"3", "B-Buick", "31", "LaCrosse", "1.5T", "2018,2019"},
    };

    /** Cars per user id, ascending by id. */
    public final Map<Long, List<JSONObject>> cars = new ConcurrentHashMap<>();
    private CloudServer server;

    @Override
    public void register(CloudServer s) {
        server = s;
        s.route("/carserviceApi/getAllVehicleBrand", req -> {
            req.requireUser();
            List<JSONObject> brands = new ArrayList<>();
            for (String[] row : CATALOGUE) {
                if (brands.stream().noneMatch(b -> b.getString("id").equals(row[0]))) {
                    JSONObject b = new JSONObject(true);
                    b.put("id", row[0]);
                    b.put("brand", row[1]);
                    b.put("logoUrl", s.url("/img/brand" + row[0] + ".png"));
                    brands.add(b);
                }
            }
            return brands;
        });
        s.route("/carserviceApi/getVehicleByBrandId", req -> {
            List<JSONObject> series = new ArrayList<>();
            for (String[] row : CATALOGUE) {
                if (row[0].equals(req.param("id"))) {
                    JSONObject v = new JSONObject(true);
                    v.put("id", row[2]);
                    v.put("brandId", row[0]);
                    v.put("brand", row[1]);
                    v.put("vehicleSeries", row[3]);
                    v.put("vehicle", row[3]);
                    v.put("carName", row[3]);
                    v.put("brandType", row[1].substring(row[1].indexOf('-') + 1));
                    series.add(v);
                }
            }
            return series;
        });
        s.route("/carserviceApi/getVehiclePailiangByVehicleId", req -> {
            String[] row = series(req.param("id"));
            JSONObject d = new JSONObject(true);
            d.put("id", row[2]);
            d.put("vehicleId", row[2]);
            d.put("paiLiangs", JSON.toJSONString(row[4].split(",")));
            return d;
        });
        s.route("/carserviceApi/getVehicleYearByPaiLiang", req -> {
            String[] row = series(req.param("vehicleId"));
            JSONObject y = new JSONObject(true);
            y.put("id", row[2] + "-" + req.param("paiLiang"));
            y.put("vehicleId", row[2]);
            y.put("paiLiang", req.param("paiLiang"));
            y.put("years", JSON.toJSONString(row[5].split(",")));
            return y;
        });
        s.route("/carserviceApi/V3/addAccountCar", req -> {
            long user = req.requireUser();
            JSONObject car = new JSONObject(true);
            car.putAll(req.json);
            car.remove("sig");
            car.remove("token");
            car.put("id", s.newId());
            car.put("userId", user);
            carsOf(user).add(car);
            s.api(AccountApi.class).award(user, AccountApi.FIRST_CAR);
            return car.getLong("id");
        });
        s.route("/carserviceApi/V2/getAccountCarListV2", req -> {
            String lastId = req.param("lastId");
            int count = req.json.getIntValue("count");
            List<JSONObject> page = new ArrayList<>();
            for (JSONObject car : carsOf(req.requireUser())) {
                if ((lastId == null || car.getLongValue("id") > Long.parseLong(lastId)) && (count <= 0 || page.size() < count)) {
                    page.add(car);
                }
            }
            return page;
        });
        s.route("/carserviceApi/getAccountCarByID", req -> car(req));
        s.route("/carserviceApi/V2/updateAccountCar", req -> {
            JSONObject car = car(req);
            for (String field : new String[]{"carName", "carLicenseCode", "mile", "shoppingTime"}) {
                if (req.json.containsKey(field)) {
                    car.put(field, req.json.get(field));
                }
            }
            return true;
        });
        s.route("/carserviceApi/V2/deleteAccountCarByAccountCarId", req -> {
            JSONObject car = car(req);
            carsOf(req.requireUser()).remove(car);
            List<JSONObject> all = new ArrayList<>(s.api(DeviceApi.class).devicesOf(req.requireUser()));
            all.addAll(s.api(DeviceApi.class).offlineDevicesOf(req.requireUser()));
            for (JSONObject device : all) {
                if (car.getLong("id").equals(device.getLong("accountCarId"))) {
                    device.remove("accountCarId");
                    device.remove("bindType");
                }
            }
            return true;
        });
        s.route("/carserviceApi/V2/getSlotDeviceByAccountCarId", req -> {
            car(req);
            return new ArrayList<>();
        });
        s.route("/carserviceApi/V2/getDeviceByAccountCarId", req -> {
            Long carId = car(req).getLong("id");
            String bindType = req.param("bindType");
            JSONObject page = new JSONObject(true);
            page.put("cardeviceserviceCardeviceList", onCar(s.api(DeviceApi.class).devicesOf(req.requireUser()), carId, bindType));
            page.put("offlinedeviceserviceDeviceList", onCar(s.api(DeviceApi.class).offlineDevicesOf(req.requireUser()), carId, bindType));
            return page;
        });
    }

    private static List<JSONObject> onCar(List<JSONObject> devices, Long carId, String bindType) {
        List<JSONObject> bound = new ArrayList<>();
        for (JSONObject device : devices) {
            if (carId.equals(device.getLong("accountCarId"))
                    && (bindType == null || bindType.equals(device.getString("bindType")))) {
                bound.add(device);
            }
        }
        return bound;
    }

    private static String[] series(String id) throws CloudServer.Failure {
        for (String[] row : CATALOGUE) {
            if (row[2].equals(id)) {
                return row;
            }
        }
        throw new CloudServer.Failure(502101, "no such vehicle series");
    }

    private JSONObject car(CloudServer.Request req) throws CloudServer.Failure {
        String id = req.param("accountCarId");
        for (JSONObject car : carsOf(req.requireUser())) {
            if (car.getString("id").equals(id)) {
                return car;
            }
        }
        throw new CloudServer.Failure(502102, "no such car");
    }

    public List<JSONObject> carsOf(long user) {
        List<JSONObject> list = cars.computeIfAbsent(user, k -> new CopyOnWriteArrayList<>());
        list.sort(Comparator.comparingLong(c -> c.getLongValue("id")));
        return list;
    }
}
