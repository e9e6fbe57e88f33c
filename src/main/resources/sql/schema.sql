-- MariaDB schema of the car-dispatch service: one table per entity of the data layer.
-- Conventions (as SystemEntity): id BIGINT AUTO_INCREMENT (AutoIdEntity); columns as the @Column
-- annotations on the entity getters; Long -> BIGINT, Integer -> INT, String -> VARCHAR.
-- Times are epoch milliseconds; lat/lng are degrees * 1000000 (GeoUtilEx.SCALE).
-- Safe to load again: every table is created only if missing and the settings row is INSERT IGNORE.

SET NAMES utf8mb4;

-- SystemEntity: the one settings row (SystemController can only read and update it)
CREATE TABLE IF NOT EXISTS t_system (
  id               BIGINT      NOT NULL AUTO_INCREMENT,
  normal_appoint   INT         NULL,            -- 普通用车，提前预约时间
  bespoke_appoint  INT         NULL,            -- 大客户预约，提前预定时间，单位：天
  time_ratio       INT         NULL,            -- 时间波动系数 * 100
  mileage_ratio    INT         NULL,            -- 里程波动系数 * 100
  create_user      BIGINT      NULL,            -- t_sys_user.id of the last editor
  create_username  VARCHAR(64) NULL,            -- t_sys_user.name of the last editor
  create_time      BIGINT      NULL,
  nstatus          INT         NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
-- Ratios 1.00 (stored * 100); big customers book 1 day ahead; normal use 30 (the code names no unit:
-- minutes assumed).
INSERT IGNORE INTO t_system (id, normal_appoint, bespoke_appoint, time_ratio, mileage_ratio, nstatus)
  VALUES (1, 30, 1, 100, 100, 0);

-- SysUserEntity: back-office users
CREATE TABLE IF NOT EXISTS t_sys_user (
  id           BIGINT      NOT NULL AUTO_INCREMENT,
  name         VARCHAR(64) NULL,
  telephone    VARCHAR(32) NULL,                -- login account
  password     VARCHAR(64) NULL,                -- plain text
  role         VARCHAR(64) NULL,                -- superAdmin | dispatch | operator
  nstatus      INT         NULL,
  create_time  BIGINT      NULL,
  update_time  BIGINT      NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- DepartmentEntity
CREATE TABLE IF NOT EXISTS t_department (
  id           BIGINT      NOT NULL AUTO_INCREMENT,
  name         VARCHAR(64) NULL,
  nstatus      INT         NULL,
  create_time  BIGINT      NULL,
  update_time  BIGINT      NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- VehicleTypeEntity
CREATE TABLE IF NOT EXISTS t_vehicle_type (
  id           BIGINT      NOT NULL AUTO_INCREMENT,
  name         VARCHAR(64) NULL,
  nstatus      INT         NULL,
  create_time  BIGINT      NULL,
  update_time  BIGINT      NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- CarEntity (CarEntity.vehicle is not stored)
CREATE TABLE IF NOT EXISTS t_car (
  id             BIGINT       NOT NULL AUTO_INCREMENT,
  plate_number   VARCHAR(64)  NULL,
  vehicle_type   BIGINT       NULL,             -- t_vehicle_type.id
  vehicle_brand  VARCHAR(128) NULL,
  desc1          VARCHAR(255) NULL,
  nstatus        INT          NULL,             -- 0 enabled, -1 disabled
  create_time    BIGINT       NULL,
  update_time    BIGINT       NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- UserCarDriverEntity
CREATE TABLE IF NOT EXISTS t_driver (
  id                 BIGINT       NOT NULL AUTO_INCREMENT,
  name               VARCHAR(64)  NULL,
  identity           VARCHAR(64)  NULL,
  identity_positive  VARCHAR(255) NULL,
  identity_negative  VARCHAR(255) NULL,
  sex                INT          NULL,
  telephone          VARCHAR(32)  NULL,         -- login account
  password           VARCHAR(64)  NULL,         -- MD5 hex
  score              BIGINT       NULL,         -- sum of ratings * 100
  score_count        INT          NULL,
  car_id             BIGINT       NULL,         -- -1 = none
  lat                BIGINT       NULL,
  lng                BIGINT       NULL,
  integral           BIGINT       NULL,
  travel_id          BIGINT       NULL,         -- -1 = none
  audit_status       INT          NULL,         -- 1 approved, -1 rejected
  audit_time         BIGINT       NULL,
  audit_userid       BIGINT       NULL,
  reson              VARCHAR(255) NULL,
  nstatus            INT          NULL,
  create_time        BIGINT       NULL,
  update_time        BIGINT       NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- DriverWorklogEntity: one row per driver and day
CREATE TABLE IF NOT EXISTS t_driver_worklog (
  id                BIGINT      NOT NULL AUTO_INCREMENT,
  driver_id         BIGINT      NULL,
  driver_name       VARCHAR(64) NULL,
  driver_telephone  VARCHAR(32) NULL,
  work_time         BIGINT      NULL,
  rest_time         BIGINT      NULL,
  record_time       VARCHAR(20) NULL,           -- day, TimeUtils.formatYMDTime
  `year`            INT         NULL,
  `month`           INT         NULL,           -- 1..12
  `week`            INT         NULL,
  nstatus           INT         NULL,
  create_time       BIGINT      NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- DriverLocationEntity: reported positions
CREATE TABLE IF NOT EXISTS t_driver_location (
  id           BIGINT NOT NULL AUTO_INCREMENT,
  driver_id    BIGINT NULL,
  travel_id    BIGINT NULL,                     -- -1 = no trip
  lat          BIGINT NULL,
  lng          BIGINT NULL,
  create_time  BIGINT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- DriverStatisticsEntity: one row per driver and hour
CREATE TABLE IF NOT EXISTS t_driver_statistics (
  id            BIGINT NOT NULL AUTO_INCREMENT,
  driver_id     BIGINT NULL,
  `year`        INT    NULL,
  `month`       INT    NULL,                    -- 1..12
  `day`         INT    NULL,
  `week`        INT    NULL,
  `hour`        INT    NULL,                    -- 1..24
  day_week      INT    NULL,                    -- 1 Monday .. 7 Sunday
  travel_count  INT    NULL,
  driver_time   BIGINT NULL,                    -- ms
  distance      BIGINT NULL,                    -- metres
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Passenger4UserEntity
CREATE TABLE IF NOT EXISTS t_passenger (
  id             BIGINT       NOT NULL AUTO_INCREMENT,
  user_id        BIGINT       NULL,             -- t_weixin_user_info.id or t_dingtalk_user_info.id
  user_type      INT          NOT NULL DEFAULT 0, -- UserTypeEnum index; 0 = entered in the console
  nick_name      VARCHAR(128) NULL,
  head_img       VARCHAR(255) NULL,
  name           VARCHAR(64)  NULL,
  telephone      VARCHAR(32)  NULL,
  department_id  BIGINT       NULL,
  province       VARCHAR(64)  NULL,
  city           VARCHAR(64)  NULL,
  district       VARCHAR(45)  NULL,
  audit_status   INT          NULL,             -- 0 new, 1 approved, -1 rejected
  audit_time     BIGINT       NULL,
  audit_userid   BIGINT       NULL,
  reson          VARCHAR(255) NULL,
  travel_id      BIGINT       NULL,             -- -1 = none
  nstatus        INT          NULL,
  create_time    BIGINT       NULL,
  update_time    BIGINT       NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- PassengerAddressEntity
CREATE TABLE IF NOT EXISTS t_passenger_address (
  id            BIGINT       NOT NULL AUTO_INCREMENT,
  name          VARCHAR(64)  NULL,
  passenger_id  BIGINT       NULL,
  address       VARCHAR(500) NULL,
  lat           BIGINT       NULL,
  lng           BIGINT       NULL,
  desc1         VARCHAR(255) NULL,
  nstatus       INT          NULL,
  create_time   BIGINT       NULL,
  update_time   BIGINT       NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- TravelEntity
CREATE TABLE IF NOT EXISTS t_travel (
  id                   BIGINT       NOT NULL AUTO_INCREMENT,
  passenger_id         BIGINT       NULL,
  passenger_name       VARCHAR(64)  NULL,
  passenger_telephone  VARCHAR(32)  NULL,
  head_img             VARCHAR(255) NULL,
  department_id        BIGINT       NULL,
  department_name      VARCHAR(64)  NULL,
  driver_id            BIGINT       NULL,
  driver_name          VARCHAR(64)  NULL,
  driver_identity      VARCHAR(64)  NULL,
  driver_telephone     VARCHAR(32)  NULL,
  car_id               BIGINT       NULL,       -- -1 = none
  plate_number         VARCHAR(64)  NULL,
  vehicle_type         BIGINT       NULL,
  vehicle_typename     VARCHAR(64)  NULL,
  vehicle_brand        VARCHAR(128) NULL,
  start_address        VARCHAR(500) NULL,
  start_lat            BIGINT       NULL,
  start_lng            BIGINT       NULL,
  end_address          VARCHAR(500) NULL,
  end_lat              BIGINT       NULL,
  end_lng              BIGINT       NULL,
  customer_count       INT          NULL,
  distance             BIGINT       NULL,       -- metres
  book_time            BIGINT       NULL,       -- booked time of use (TravelView.bespokeTime)
  estimated_endtime    BIGINT       NULL,
  start_time           BIGINT       NULL,
  end_time             BIGINT       NULL,
  nstatus              INT          NULL,       -- DispatchStateEnum 0..4, -1 cancelled
  is_comment           INT          NULL,
  `comment`            VARCHAR(500) NULL,
  score                INT          NULL,       -- rating * 100
  comment_time         BIGINT       NULL,
  create_time          BIGINT       NULL,
  update_time          BIGINT       NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- CarAppVersionEntity (property appversion in column app_version)
CREATE TABLE IF NOT EXISTS t_car_app_version (
  id            BIGINT       NOT NULL AUTO_INCREMENT,
  platform      INT          NULL,
  app_version   BIGINT       NULL,
  name          VARCHAR(64)  NULL,
  version       VARCHAR(32)  NULL,
  download_url  VARCHAR(512) NULL,
  create_time   BIGINT       NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- DingTalkUserInfoEntity (nick_name, province, city from UserBaseInfoEntity)
CREATE TABLE IF NOT EXISTS t_dingtalk_user_info (
  id          BIGINT       NOT NULL AUTO_INCREMENT,
  nick_name   VARCHAR(128) NULL,
  province    VARCHAR(64)  NULL,
  city        VARCHAR(64)  NULL,
  corp_id     VARCHAR(64)  NULL,
  openid      VARCHAR(64)  NULL,                -- DingTalk userid
  name        VARCHAR(64)  NULL,
  telephone   VARCHAR(32)  NULL,
  avatar      VARCHAR(255) NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- WeixinUserInfoEntity (framework; nick_name, province, city from UserBaseInfoEntity)
CREATE TABLE IF NOT EXISTS t_weixin_user_info (
  id              BIGINT       NOT NULL AUTO_INCREMENT,
  nick_name       VARCHAR(128) NULL,
  province        VARCHAR(64)  NULL,
  city            VARCHAR(64)  NULL,
  openid          VARCHAR(64)  NULL,
  unionid         VARCHAR(64)  NULL,
  weixin_id       VARCHAR(64)  NULL,            -- authorizer appid
  country         VARCHAR(64)  NULL,
  headimgurl      VARCHAR(255) NULL,
  privilege       TEXT         NULL,            -- JSON text
  sex             INT          NULL,
  subscribe_time  BIGINT       NULL,
  create_time     BIGINT       NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- WeixinAccountEntity (framework): WeChat sign-in needs a row whose weixin_id is the setting componentAppId
CREATE TABLE IF NOT EXISTS t_weixin_account (
  id         BIGINT       NOT NULL AUTO_INCREMENT,
  weixin_id  VARCHAR(64)  NULL,                 -- appid
  secret     VARCHAR(128) NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
