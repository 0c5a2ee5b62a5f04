package com.vellania.facehub.internal;

/**
 * One parking card. isNew marks a card added on this phone and not yet uploaded.
 */
public class CCard {
    public String cardID;
    public String cardNumber;
    public boolean isNew;

    public CCard(String cardID, String cardNumber, boolean isNew) {
        this.cardID = cardID;
        this.cardNumber = cardNumber;
        this.isNew = isNew;
    }

    /**
     * One card of the newCardList that Screen02 uploads: "cardID,cardNumber".
     */
    public String ToString() {
        return cardID + "," + cardNumber;
    }
}
