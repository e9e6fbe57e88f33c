/*
 * Lists every vehicle type for the app under the "items" key. Each type is annotated with how many
 * of its cars are working at a requested use time, as reported by the dispatch logic.
 */
package com.fenlerel.business.car.service.logic;

import com.fenlerel.business.car.module.driverApp.logic.DriverDispatchTravelLogic;
import com.fenlerel.business.car.module.mgr.car.service.ICarService;
import com.fenlerel.business.car.module.mgr.travel.service.ITravelService;
import com.fenlerel.business.car.module.mgr.vehicle.entity.VehicleTypeEntity;
import com.fenlerel.business.car.module.mgr.vehicle.service.IVehicleTypeService;
import com.fenlerel.business.car.module.mgr.vehicle.view.VehicleTypeView;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.mumu.walnut.basicservice.common.response.MsgResponse;
import com.mumu.walnut.basicservice.common.response.ObjMsgResponse;

import java.util.List;
import java.util.Map;

@Singleton
public class AppVehicleTypeLogic{

    @Inject
    private IVehicleTypeService vehicleTypeService;

    @Inject
    ITravelService _travelService;

    @Inject
    ICarService _carService;

    /**
     * Supplies the per-type working-car counts used by getCanUsedTypes.
     */
    @Inject
    DriverDispatchTravelLogic _dispatchLogic;

    /**
     * Makes one getWorkingCarCount4VehicleType call per type, so the cost grows with the number of
     * types. useCarTime is passed through unchanged to every call. Each returned count is copied
     * into that type's view, and the order follows findAllTypes.
     */
    public MsgResponse getCanUsedTypes(Long useCarTime)   {
        List<VehicleTypeEntity> list = vehicleTypeService.findAllTypes();
        List<VehicleTypeView> result = Lists.newArrayList();
        for(VehicleTypeEntity entity : list){

            int workingCarCount =    _dispatchLogic.getWorkingCarCount4VehicleType(entity.getId(),useCarTime);

            VehicleTypeView vehicleTypeView =  VehicleTypeView.copy2View(entity);
            vehicleTypeView.setWorkingCarCount(workingCarCount);
            result.add(vehicleTypeView);
        }
        Map<String,Object> map = Maps.newHashMap();
        map.put("items",result);
        return ObjMsgResponse.OK(map);
    }

}
