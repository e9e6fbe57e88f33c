/*
 * REST endpoints under /bluescar/appver list, save and delete app version records and return the
 * newest version for a platform. Each endpoint first resolves the caller from the Authorization
 * header through userService.getUserByToken and BaseController.checkLogin, and returns early when
 * the login check fails. Responses start with code 0 and an empty message; business failures set
 * code -1 and a Chinese message. Storage and the "latest version" lookup are delegated to
 * _appVersionService.
 */
package com.fenlerel.business.car.module.mgr.appver.controller;

import com.alibaba.fastjson.JSONObject;
import com.fenlerel.business.car.common.BaseController;
import com.fenlerel.business.car.common.constant.AppConstant;
import com.fenlerel.business.car.module.mgr.appver.entity.CarAppVersionEntity;
import com.fenlerel.business.car.module.mgr.appver.service.ICarAppVersionService;
import com.fenlerel.business.car.module.mgr.appver.vo.AppVersionView;
import com.fenlerel.business.car.module.mgr.user.entity.SysUserEntity;
import com.fenlerel.business.car.module.mgr.user.service.ISysUserService;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.mumu.walnut.basicservice.common.response.MsgResponse;
import com.mumu.walnut.basicservice.common.response.ObjMsgResponse;
import com.my.mycommon.annotation.NettyController;

import java.util.List;
import java.util.Map;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/bluescar/appver")
@Produces("application/json")
@NettyController
public class AppVersionController extends BaseController {
	
	protected static final Logger logger = LoggerFactory.getLogger(AppVersionController.class);
	
	@Inject
	private ICarAppVersionService _appVersionService;
	
	@Inject
	private ISysUserService userService;
	
	@SuppressWarnings("unused")
	@POST
	@Path("getlist")
	@Produces("application/json")
	public ObjMsgResponse getlist(@Context HttpRequest request, @HeaderParam(value="Authorization")String token, @QueryParam(value = "pageNum") Integer pageNum,
			@QueryParam(value = "limit") Integer limit , String dataJson, @Context HttpResponse response) {
		ObjMsgResponse msg = new ObjMsgResponse(); msg.setCode(0L); msg.setMsg("");

		//获取用户信息
		SysUserEntity user = userService.getUserByToken(token);
		// When checkLogin reports false, msg is returned in whatever state that call left it.
		if(!BaseController.checkLogin(user, msg))
			return msg;
		
		// 初始化参数
		if(pageNum == null)
			pageNum = 1;
		// Missing paging parameters default to page 1 with 10 rows per page.
		if(limit == null)
			limit = 10;

		// 执行查询 - 总记录数
		CarAppVersionEntity param = new CarAppVersionEntity();
		List<AppVersionView> result = Lists.newArrayList();
		// pageNum is 1-based for callers but passed 0-based. For example, pageNum=3 and limit=10
		// calls find(param, 2, 10).
		List<CarAppVersionEntity> list = _appVersionService.find(param, pageNum - 1, limit);
		for(CarAppVersionEntity entity : list) {
			AppVersionView v = new AppVersionView(entity);
			result.add(v);
		}
		Map<String,Object> map = Maps.newHashMap();
		map.put("items", result);
		map.put("count", _appVersionService.count(param));
		msg.setData(map);
		
		return msg;
		
	}
	
	/**
	 * 保存APP 版本数据
	 * @param token
	 * @param dataJson
	 * @param response
	 * @return
	 */
	@POST
	@Path("save")
	@Produces("application/json")
	public ObjMsgResponse save(@Context HttpRequest request, @HeaderParam(value="Authorization")String token, String dataJson, 
			                                                                        @Context HttpResponse response) {
		
		ObjMsgResponse msg = new ObjMsgResponse(); msg.setCode(0L); msg.setMsg("");
		
		//获取用户信息
		SysUserEntity user = userService.getUserByToken(token);
		if(!BaseController.checkLogin(user, msg))
			return msg;

		// A present id selects the update path; an absent id creates a new record.
		AppVersionView view = JSONObject.parseObject(dataJson, AppVersionView.class);
		// 数据更新
		if(view.getId() != null) {
			// 先获取历史数据
			CarAppVersionEntity appVersionEntity = _appVersionService.get(view.getId());
			if(appVersionEntity == null) {
				msg.setCode(-1L);
				msg.setMsg("不存在");
				return msg;
			}
			
			// Request values are merged onto the stored row before saving. The response echoes the
			// request view, not the reloaded row.
			view.updateEntity(appVersionEntity);
			_appVersionService.update(appVersionEntity);
			
			msg.setData(view);
		}
		// 数据新增
		else {
			
			// 参数验证
			if(StringUtils.isEmpty(view.getName())
					|| StringUtils.isEmpty(view.getVersion())
					|| StringUtils.isEmpty(view.getDownloadUrl())
					|| view.getPlatform() == null
					|| view.getAppversion() == null) {
				// Reached when name, version or downloadUrl is empty or platform or appversion is
				// null. The update path skips these checks.
				msg.setCode(-1L);
				msg.setMsg("数据错误");
				return msg;
			}
			
			// 检查当前版本是否已经存在
			CarAppVersionEntity versionEntity = _appVersionService.getAppVersion(view.getPlatform(), view.getAppversion());
			// A record for the same platform and appversion pair blocks creation.
			if(versionEntity != null) {
				msg.setCode(-1L);
				msg.setMsg("该版本已经存在");
				return msg;
			}
			
			versionEntity = view.toEntity();
			// The response is built from the entity returned by add, so fields set during storage
			// appear in it.
			versionEntity.setCreateTime(System.currentTimeMillis());
			CarAppVersionEntity newEntity = _appVersionService.add(versionEntity);
			AppVersionView newView = new AppVersionView(newEntity);
			msg.setData(newView);
			
		}
		
		msg.setCode(0L);
		return msg;
	}
	
	@POST
	@Path("delete")
	@Produces("application/json")
	public ObjMsgResponse deleteApp(@Context HttpRequest request, @HeaderParam(value="Authorization")String token, String dataJson, 
			                                                                    @Context HttpResponse response) {
		
		ObjMsgResponse msg = new ObjMsgResponse(); msg.setCode(0L); msg.setMsg("");
		
		//获取用户信息
		SysUserEntity user = userService.getUserByToken(token);
		if(!BaseController.checkLogin(user, msg))
			return msg;

		// 参数抽取
		JSONObject queryObj = JSONObject.parseObject(dataJson);
		// getLong yields null when the key is absent, and that null is then passed to get.
		Long appId = queryObj.getLong("id");
		
		// 查找当前版本
		CarAppVersionEntity appVersion = _appVersionService.get(appId);
		if(appVersion == null) {
			msg.setCode(-1L);
			msg.setMsg("不存在");
			return msg;
		}
		
		// 获得当前最新的版本
		CarAppVersionEntity lastVersion = _appVersionService.getLastVersion(appVersion.getPlatform());
		// Ids are compared as primitive longs, not as Long references. For example, if the newest
		// version for the platform has id 7, a request for id 7 is refused.
		if(lastVersion != null && lastVersion.getId().longValue() == appVersion.getId().longValue()) {
			msg.setCode(-1L);
			msg.setMsg("当前版本是最新版本，不能删除");
			return msg;
			
		}
		
		_appVersionService.delete(appVersion.getId());
		msg.setCode(0L); 
		return msg;
	}
	
	/**
	 * 获取最后版本信息
	 * @param token
	 * @param platform
	 * @param request
	 * @return 
	 */
	@Path("/getlastApp/{platform}/version")
	@POST
	@Produces("application/json")
	public MsgResponse getlastApp(@HeaderParam(value="Authorization")String token,
			                                                       @PathParam(value = "platform")Integer platform,
			                                                       @Context HttpRequest request) {
		
		// Unlike the other endpoints, this one declares the broader MsgResponse, so it can return
		// the FAIL and OK factory responses as well as msg.
		ObjMsgResponse msg = new ObjMsgResponse();  msg.setCode(0L); msg.setMsg("");
		
		// Only this endpoint catches exceptions; the others let them propagate.
		try {
			// 必要参数验证
			if(StringUtils.isEmpty(token)) 
				return MsgResponse.FAIL("请求参数错误");

			// 获取用户信息
			SysUserEntity user = userService.getUserByToken(token);
			if(!BaseController.checkLogin(user, msg))
				return msg;
			
			// 查找最新版本
			CarAppVersionEntity version = _appVersionService.getLastVersion(platform);
			// When the platform has no version, a plain OK message is returned with no data.
			if(version == null) {
				return MsgResponse.OK("无需更新");
			}
			
			AppVersionView view = new AppVersionView(version);
			
			msg.setData(view);
			return msg;
			
		} catch(Exception e) {
			logger.error(e.getMessage(), e);
			// The exception text becomes the response message, under the system-error code.
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR); msg.setMsg(e.getMessage());
			return msg;
		}
	}
}
