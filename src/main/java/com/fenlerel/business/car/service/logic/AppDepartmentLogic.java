/*
 * Serves every department to the app as views wrapped in a map under the "items" key. The list is
 * rebuilt from the department service on each call, with no filtering or paging.
 */
package com.fenlerel.business.car.service.logic;

import com.fenlerel.business.car.module.mgr.deparment.entity.DepartmentEntity;
import com.fenlerel.business.car.module.mgr.deparment.service.IDepartmentService;
import com.fenlerel.business.car.module.mgr.deparment.view.DepartmentView;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.mumu.walnut.basicservice.common.response.MsgResponse;
import com.mumu.walnut.basicservice.common.response.ObjMsgResponse;

import java.util.List;
import java.util.Map;

@Singleton
public class AppDepartmentLogic {

    @Inject
    private IDepartmentService departmentService;


    /**
     * Maps each entity one-to-one into a DepartmentView, keeping the service's order. An empty
     * department list still yields an OK response whose "items" list is empty.
     */
    public MsgResponse departs()   {
        List<DepartmentEntity> list = departmentService.findAllDeparts();
        List<DepartmentView> result = Lists.newArrayList();
        for(DepartmentEntity entity : list){
            result.add(new DepartmentView(entity));
        }
        Map<String,Object> map = Maps.newHashMap();
        map.put("items",result);
        return ObjMsgResponse.OK(map);
    }

}
