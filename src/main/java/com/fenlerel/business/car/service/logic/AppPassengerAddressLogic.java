/*
 * Lists, saves and deletes a passenger's saved addresses. Each method works only on addresses of
 * the passenger object the caller supplies, rather than any passenger id in the request. Reads and
 * writes go through the address service, and results come back as OK or FAIL responses, with lists
 * placed under "items".
 */
package com.fenlerel.business.car.service.logic;

import com.fenlerel.business.car.module.mgr.address.entity.PassengerAddressEntity;
import com.fenlerel.business.car.module.mgr.address.service.IPassengerAddressService;
import com.fenlerel.business.car.module.mgr.address.view.PassengerAddressView;
import com.fenlerel.business.car.module.mgr.passenger.entity.Passenger4UserEntity;
import com.fenlerel.business.car.module.mgr.passenger.service.IPassengerService;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.mumu.walnut.basicservice.common.response.MsgResponse;
import com.mumu.walnut.basicservice.common.response.ObjMsgResponse;

import java.util.List;
import java.util.Map;
import java.util.Objects;

@Singleton
public class AppPassengerAddressLogic{

    @Inject
    private IPassengerService passengerService;

    @Inject
    private IPassengerAddressService _passengerAddressService;



    /**
     * pageNum is treated as 1-based and shifted to the service's 0-based index, so page 1 becomes
     * index 0. A null pageNum throws before any query runs.
     */
    public MsgResponse addressHistory(Passenger4UserEntity passenger, Integer pageNum, Integer limit)   {
        List<PassengerAddressView> result = Lists.newArrayList();
        PassengerAddressEntity  query = new PassengerAddressEntity();
        query.setPassengerId(passenger.getId());
        List<PassengerAddressEntity> list = _passengerAddressService.findList(query,pageNum-1,limit);
        for(PassengerAddressEntity entity : list){
            PassengerAddressView v = PassengerAddressView.copy2View(entity);
            result.add(v);
        }
        Map<String,Object> map = Maps.newHashMap();
        map.put("items",result);
        return ObjMsgResponse.OK(map);
    }


    public MsgResponse save(PassengerAddressView view, Passenger4UserEntity passenger)  {
        PassengerAddressEntity entity = view.copy2Save();
        // Overwrites any passenger id that copy2Save carried over from the view, so the address is
        // stored under the calling passenger.
        entity.setPassengerId(passenger.getId());
        _passengerAddressService.add(entity);
        return ObjMsgResponse.OK(PassengerAddressView.copy2View(entity));
    }


    public MsgResponse delete(Long id, Passenger4UserEntity passenger)  {
        PassengerAddressEntity address = _passengerAddressService.get(id);
        // A missing address and one owned by another passenger get the same failure, so a
        // passenger can neither delete nor tell apart addresses that are not theirs.
        // Objects.equals also covers a null passenger id.
        if(address==null || !Objects.equals(address.getPassengerId(), passenger.getId())){
            return ObjMsgResponse.FAIL("客户地址不存在");
        }
        _passengerAddressService.delete(id);
        // The response is built from the record read before the delete.
        return ObjMsgResponse.OK(PassengerAddressView.copy2View(address));
    }

}
