// Stand-in for the payment service's pay method (outside service, not rebuilt): its id, the name
// shown under its button and the button's two pictures.
package com.talvetro.gamecenter.bean;

public class PayMethod {
    public String methodId;
    public String name;
    public String normalIcon;
    public String pressedIcon;
}
