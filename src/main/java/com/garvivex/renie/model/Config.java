/*
 * Remote settings with local defaults, filled from the config node; title, message, yes and no
 * label the subscription dialog.
 */
package com.garvivex.renie.model;

import java.util.ArrayList;
import java.util.HashMap;

public class Config {
    public int maxEntry = 30;
    public String message = "";
    public String title = "";
    public String yes = "";
    public String no = "";

    public int rateInterval = 3;

    public HashMap<String, String> skuList = new HashMap<>();
    public ArrayList<String> skuArray = new ArrayList<>();
}
