/*
 * Counts worklog rows per driver for one year and month, and fills in the current year or month
 * when the view leaves either null. The worklog service returns a page of rows for that month.
 * Those rows are grouped by driver id into views that carry the driver's name, phone and a running
 * count. The response map holds the grouped views under items and the number of distinct drivers
 * under count.
 */
package com.fenlerel.business.car.module.mgr.statistics.logic;

import com.fenlerel.business.car.common.BaseController;
import com.fenlerel.business.car.module.mgr.driver.entity.DriverWorklogEntity;
import com.fenlerel.business.car.module.mgr.driver.service.IDriverWorklogService;
import com.fenlerel.business.car.module.mgr.statistics.view.DriverWorkStatisticsView;
import com.fenlerel.business.car.module.mgr.user.entity.SysUserEntity;
import com.fenlerel.business.car.module.mgr.user.service.ISysUserService;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.mumu.walnut.basicservice.common.response.MsgResponse;
import com.mumu.walnut.basicservice.common.response.ObjMsgResponse;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

@Singleton
public class DriverWorkStatisticsLogic {
    @Inject
    private ISysUserService userService;
    @Inject
    private IDriverWorklogService driverWorklogService;

    public MsgResponse lists(DriverWorkStatisticsView view, Integer pageNum, Integer limit, String token) {
        ObjMsgResponse msg = ObjMsgResponse.OK("");

        SysUserEntity user = userService.getUserByToken(token);
        if (!BaseController.checkLogin(user, msg)) return msg;

        Integer year = view.getYear();
        Integer month = view.getMonth();

        Calendar calender = Calendar.getInstance();
        calender.setTimeInMillis(System.currentTimeMillis());

        // Year and month are defaulted independently, so a given month with no year is read in the
        // current year.
        if(year == null) year = calender.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based
        if(month == null) month = calender.get(Calendar.MONTH) + 1;


        DriverWorklogEntity param = new DriverWorklogEntity();

        param.setYear(year);
        param.setMonth(month);

        // pageNum and limit pass through unchanged, so paging applies to worklog rows, not to
        // drivers. A driver whose rows span two pages is counted separately on each page.
        List<DriverWorklogEntity> list = driverWorklogService.findList(param, pageNum, limit);

        Map<Long, DriverWorkStatisticsView> result = Maps.newHashMap();
        for (DriverWorklogEntity entity : list) {

            Long driverId = entity.getDriverId();
            // The first row seen for a driver supplies the name and phone that the view keeps.
            DriverWorkStatisticsView item = result.get(driverId);
            if (item == null) {
                item = new DriverWorkStatisticsView();
                result.put(driverId, item);
                item.setYear(year);
                item.setMonth(month);
                item.setDriverId(entity.getDriverId());
                item.setDriverName(entity.getDriverName());
                item.setDriverTelephone(entity.getDriverTelephone());
            }

            // addCount is called with 1 once per row, so the total follows the number of that
            // driver's rows on this page.
            item.addCount(1);

        }


        Map<String, Object> map = Maps.newHashMap();
        map.put("items", Lists.newArrayList(result.values()));
        // count is the number of distinct drivers on this page, not a total across all pages.
        map.put("count", result.size());

        return ObjMsgResponse.OK(map);
    }
}
