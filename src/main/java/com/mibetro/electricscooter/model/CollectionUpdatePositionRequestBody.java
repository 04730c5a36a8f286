/*
 * Pairs one CollectionPositionRequestBody with a token string. The setter keeps the reference it
 * is given, so later changes to that object show through the getter.
 */
package com.mibetro.electricscooter.model;

public class CollectionUpdatePositionRequestBody {
    private CollectionPositionRequestBody accountCollectionposition;
    private String token;

    public CollectionPositionRequestBody getAccountCollectionposition() {
        return accountCollectionposition;
    }

    public String getToken() {
        return token;
    }

    public void setAccountCollectionposition(CollectionPositionRequestBody collectionPositionRequestBody) {
        this.accountCollectionposition = collectionPositionRequestBody;
    }

    public void setToken(String token) {
        this.token = token;
    }

}
