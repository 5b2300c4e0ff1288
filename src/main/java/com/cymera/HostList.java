package com.cymera;

public class HostList {

    public static final String[] hosts = {
    		"http://host1.example:5681/",
    		"http://host2.example:5681/",
    };
}
