package com.cymera;

public class HostList {

    public static final String[] hosts = {
    		"https://host1.example:5681/",
    		"https://host2.example:5681/",
    };
}
