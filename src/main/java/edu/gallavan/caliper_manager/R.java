package edu.gallavan.caliper_manager;

public final class R {

    private R(){

    }
}
