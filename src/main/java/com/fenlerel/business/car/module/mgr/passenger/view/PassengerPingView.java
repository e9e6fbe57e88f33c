/*
 * Serializable holder for two TravelView values, travel and lastTravel, and one DriverView; it
 * only stores and returns these references, so each stays null until its setter is called.
 */
package com.fenlerel.business.car.module.mgr.passenger.view;

import com.fenlerel.business.car.module.mgr.driver.view.DriverView;
import com.fenlerel.business.car.module.mgr.travel.view.TravelView;

import java.io.Serializable;

/**
 * Java serialization of an instance succeeds only if the TravelView and DriverView objects it
 * holds are serializable too.
 */
public class PassengerPingView implements Serializable
{
    private TravelView travel;
    private DriverView driver;
    private TravelView lastTravel;


    public TravelView getTravel()
    {
        return travel;
    }

    public void setTravel(TravelView travel)
    {
        this.travel = travel;
    }

    public DriverView getDriver()
    {
        return driver;
    }

    public void setDriver(DriverView driver)
    {
        this.driver = driver;
    }

    public TravelView getLastTravel()
    {
        return lastTravel;
    }

    public void setLastTravel(TravelView lastTravel)
    {
        this.lastTravel = lastTravel;
    }
}
