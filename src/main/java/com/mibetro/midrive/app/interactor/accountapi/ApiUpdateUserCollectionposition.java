/*
 * Saves a collection position for the account. update copies selected address fields from a
 * DBCollectionposition into a request body and wraps that body together with the token. It posts
 * the whole thing as one JSON string instead of a flat parameter map. The reply is read as a long
 * under resultBodyObject and handed to the handler.
 */
package com.mibetro.midrive.app.interactor.accountapi;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.constants.Constants;
import com.mibetro.midrive.app.interactor.BaseHttpInteractor;
import com.mibetro.midrive.app.interactor.ResponseHandler;
import com.mibetro.electricscooter.model.DBCollectionposition;

import org.json.JSONObject;

public class ApiUpdateUserCollectionposition extends BaseHttpInteractor<Long> {
    public ApiUpdateUserCollectionposition(Context context, ResponseHandler<Long> responseHandler) {
        super(context, responseHandler);
    }

    @Override
    public Long parseResult(JSONObject result) {
        // optLong yields 0 when the key is missing or is not a number, so the handler can receive
        // 0.
        return result.optLong("resultBodyObject");
    }

    public void update(String token, DBCollectionposition home) {
        // Only the five address fields are copied, so anything else on the DBCollectionposition is
        // not sent.
        CollectionPositionRequestBody addressBody = new CollectionPositionRequestBody();
        addressBody.setAddressName(home.getAddressName());
        addressBody.setCoordinatesPoi(home.getCoordinatesPoi());
        addressBody.setCoordinatesLng(home.getCoordinatesLng());
        addressBody.setCoordinatesLat(home.getCoordinatesLat());
        addressBody.setAddress(home.getAddress());
        // The endpoint takes a token beside a nested accountCollectionposition object, which is
        // why this call builds a body instead of using genParasMap like its sibling calls.
        RequestBody body = new RequestBody();
        body.setToken(token);
        body.setAccountCollectionposition(addressBody);
        // fastjson serialises through the getters, so the JSON looks like
        // {"token":...,"accountCollectionposition":{"addressName":...,"coordinatesLat":...}}.
        getNetService().httpPostJson(Constants.MIDRIVE_DOMAIN + "/accountApi/addAccountCollectionPosition", JSON.toJSONString(body), this);
    }

    /**
     * The outer JSON body. Its property names come from the getter names, so renaming a getter
     * changes the wire format the endpoint sees.
     */
    public static class RequestBody {
        private String token;
        private CollectionPositionRequestBody accountCollectionposition;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public CollectionPositionRequestBody getAccountCollectionposition() {
            return accountCollectionposition;
        }

        public void setAccountCollectionposition(CollectionPositionRequestBody accountCollectionposition) {
            this.accountCollectionposition = accountCollectionposition;
        }
    }

    /**
     * The inner address object. The coordinates are kept as strings and passed through unchanged
     * from DBCollectionposition, with no parsing or range check.
     */
    public static class CollectionPositionRequestBody {
        String addressName;
        String coordinatesLat;
        String coordinatesLng;
        String coordinatesPoi;
        String address;

        public String getAddressName() {
            return addressName;
        }

        public void setAddressName(String addressName) {
            this.addressName = addressName;
        }

        public String getCoordinatesLat() {
            return coordinatesLat;
        }

        public void setCoordinatesLat(String coordinatesLat) {
            this.coordinatesLat = coordinatesLat;
        }

        public String getCoordinatesLng() {
            return coordinatesLng;
        }

        public void setCoordinatesLng(String coordinatesLng) {
            this.coordinatesLng = coordinatesLng;
        }

        public String getCoordinatesPoi() {
            return coordinatesPoi;
        }

        public void setCoordinatesPoi(String coordinatesPoi) {
            this.coordinatesPoi = coordinatesPoi;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        @Override
        public String toString() {
            // Lists all five fields for debugging output. fastjson does not use it when building
            // the request JSON.
            return "CollectionPositionRequestBody{" +
                    "addressName='" + addressName + '\'' +
                    ", coordinatesLat='" + coordinatesLat + '\'' +
                    ", coordinatesLng='" + coordinatesLng + '\'' +
                    ", coordinatesPoi='" + coordinatesPoi + '\'' +
                    ", address='" + address + '\'' +
                    '}';
        }
    }
}
