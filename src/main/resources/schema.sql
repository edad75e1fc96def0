-- Schema and seed rows of the minijdl database (SQL Server; the stand-in in stubs/ runs it when it creates a
-- new database). One statement per ';'. Dates are 'yyyy-MM-dd' text, times 'yyyy-MM-dd HH:mm:ss' text.
-- Column order matters where the code reads "select *" by position (xt_info, report_formular).
create table xt_info (id varchar(50) not null primary key, product varchar(200), sn varchar(200),
  company varchar(200), postcode varchar(50), address varchar(200), website varchar(200), person varchar(50),
  telephone varchar(50), mobile varchar(50), fax varchar(50), qq varchar(50), start_time varchar(20),
  install_dir varchar(500), version_date varchar(20), current_version varchar(50));
create table xt_backup (id varchar(50) not null primary key, backuppath varchar(500), backuptype varchar(10),
  backuptime varchar(10), dbtype varchar(20));
create table xt_enetip (id varchar(50) not null primary key, zhanghao varchar(100), passwd varchar(100),
  port varchar(10), flush varchar(10), status varchar(10), addr varchar(500));
create table xt_yh (id varchar(50) not null primary key, name varchar(100), password varchar(50), zw varchar(100),
  lxdh varchar(100), bz varchar(500), zt varchar(10), zhanghao varchar(100));
create table xt_bm (id varchar(50) not null primary key, name varchar(100));
create table sz_xm (id varchar(50) not null primary key, ywlx varchar(10), mc varchar(200), zt varchar(10), sx int);
create table kc_hpfl (id varchar(50) not null primary key, mc varchar(200), zt varchar(10), fid varchar(50));
create table kc_ch (id varchar(50) not null primary key, hpfl_id varchar(50), hpfl varchar(200), chbm varchar(100),
  chmc varchar(200), dw varchar(50), lsj numeric(19,2), pfj numeric(19,2), jhj numeric(19,2), bz varchar(500),
  cskc numeric(19,2), dqkc numeric(19,2), jcdj numeric(19,2), jcje numeric(19,2), lrrid varchar(50),
  lrr varchar(100), lrsj varchar(20), xgrid varchar(50), xgr varchar(100), xgsj varchar(20), zt varchar(10),
  chzjm varchar(500));
create table kc_ch_mxz (id varchar(50) not null primary key, ch_id varchar(50), ywlx varchar(10), rq varchar(10),
  dh varchar(50), dj_id varchar(50), wldwid varchar(50), wldw varchar(200), rksl numeric(19,2),
  rkdj numeric(19,2), rkje numeric(19,2), cksl numeric(19,2), ckdj numeric(19,2), ckje numeric(19,2),
  jcsl numeric(19,2), jcdj numeric(19,2), jcje numeric(19,2), sx varchar(100));
create table xs_kh (id varchar(50) not null primary key, khmc varchar(200), lxr varchar(100), lxdh varchar(100),
  yb varchar(50), dz varchar(500), dzyj varchar(200), bz varchar(500), csqk numeric(19,2), dqqk numeric(19,2),
  lrrid varchar(50), lrr varchar(100), lrsj varchar(20), xgrid varchar(50), xgr varchar(100), xgsj varchar(20),
  zt varchar(10), khzjm varchar(500));
create table xs_kh_mxz (id varchar(50) not null primary key, kh_id varchar(50), ywlx varchar(10), rq varchar(10),
  dh varchar(50), dj_id varchar(50), kdr varchar(100), ysk numeric(19,2), sk numeric(19,2), ye numeric(19,2),
  sx varchar(100));
create table xs_xsd (id varchar(50) not null primary key, xslx varchar(10), xsdh varchar(50), xsrq varchar(10),
  kh_id varchar(50), kh varchar(200), khzjm varchar(500), lxr varchar(100), lxdh varchar(100), yb varchar(50),
  dz varchar(500), bz varchar(500), zje numeric(19,2), zk numeric(19,2), zhje numeric(19,2), yunfei numeric(19,2),
  yshj numeric(19,2), bcsk numeric(19,2), wsk numeric(19,2), lrrid varchar(50), lrr varchar(100),
  lrsj varchar(20), xgrid varchar(50), xgr varchar(100), xgsj varchar(20));
create table xs_xsd_sub (id varchar(50) not null primary key, fid varchar(50), ch_id varchar(50), chbm varchar(100),
  chmc varchar(200), chzjm varchar(500), dw varchar(50), sl numeric(19,2), dj numeric(19,2), je numeric(19,2),
  bz varchar(500), zk numeric(19,2), zhje numeric(19,2), cbdj numeric(19,2), cbje numeric(19,2), lr numeric(19,2));
create table cg_gys (id varchar(50) not null primary key, gysmc varchar(200), lxr varchar(100), lxdh varchar(100),
  yb varchar(50), dz varchar(500), dzyj varchar(200), bz varchar(500), csqk numeric(19,2), dqqk numeric(19,2),
  lrrid varchar(50), lrr varchar(100), lrsj varchar(20), xgrid varchar(50), xgr varchar(100), xgsj varchar(20),
  zt varchar(10), gyszjm varchar(500));
create table cg_gys_mxz (id varchar(50) not null primary key, gys_id varchar(50), ywlx varchar(10), rq varchar(10),
  dh varchar(50), dj_id varchar(50), kdr varchar(100), yfk numeric(19,2), fk numeric(19,2), ye numeric(19,2),
  sx varchar(100));
create table cg_cgd (id varchar(50) not null primary key, cglx varchar(10), cgdh varchar(50), cgrq varchar(10),
  gys_id varchar(50), gys varchar(200), gyszjm varchar(500), lxr varchar(100), lxdh varchar(100), yb varchar(50),
  dz varchar(500), bz varchar(500), zje numeric(19,2), zk numeric(19,2), zhje numeric(19,2), yunfei numeric(19,2),
  yfhj numeric(19,2), bcfk numeric(19,2), wfk numeric(19,2), lrrid varchar(50), lrr varchar(100),
  lrsj varchar(20), xgrid varchar(50), xgr varchar(100), xgsj varchar(20));
create table cg_cgd_sub (id varchar(50) not null primary key, fid varchar(50), ch_id varchar(50), chbm varchar(100),
  chmc varchar(200), chzjm varchar(500), dw varchar(50), sl numeric(19,2), dj numeric(19,2), je numeric(19,2),
  bz varchar(500), zk numeric(19,2), zhje numeric(19,2));
create table sz_lsz (id varchar(50) not null primary key, ywlx varchar(10), rq varchar(10), dh varchar(50),
  dj_id varchar(50), wldwid varchar(50), wldw varchar(200), szxmid varchar(50), szxm varchar(200),
  sr numeric(19,2), zc numeric(19,2), ye numeric(19,2), kdrid varchar(50), kdr varchar(100), sx varchar(100),
  wldwzjm varchar(500));
create table sz_szd (id varchar(50) not null primary key, ywlx varchar(10), rq varchar(10), dh varchar(50),
  wldwid varchar(50), wldw varchar(200), lxr varchar(100), lxdh varchar(100), yb varchar(50), dz varchar(500),
  szxmid varchar(50), szxm varchar(200), je numeric(19,2), bz varchar(500), lrrid varchar(50), lrr varchar(100),
  lrsj varchar(20), xgrid varchar(50), xgr varchar(100), xgsj varchar(20), wldwzjm varchar(500));
create table report_formular (id int not null primary key, ugroup_id varchar(50), upage varchar(100),
  row_index varchar(50), formular varchar(2000), utype varchar(50), check_type varchar(50), usql varchar(8000),
  start varchar(50), item varchar(50));
create table report_data (udw varchar(50), ugroup_id varchar(50), upage varchar(100), ucol int, urow int,
  uvalue numeric(19,2));
create table report_position (ugroup_id varchar(50), upage varchar(100), j1col int, bhrow int);
create view wldw as
  select id, khmc as mc, lxr, lxdh, yb, dz, khzjm as zjm,
    case when dqqk<0.000001 then '无欠款' else '欠:￥'+convert(varchar(200),convert(numeric(19,0),dqqk)) end as qk,
    dqqk, 'kh' as wltype from xs_kh
  union all
  select id, gysmc, lxr, lxdh, yb, dz, gyszjm,
    case when dqqk<0.000001 then '无欠款' else '欠:￥'+convert(varchar(200),convert(numeric(19,0),dqqk)) end,
    dqqk, 'gys' from cg_gys;
insert into xt_info values ('001', '进销存', '', '', '', '', '', '', '', '', '', '', '', '', '', '1.0');
insert into xt_backup (id, backuppath, backuptype, backuptime, dbtype) values ('001', 'd:/backup/minijdl', 'manu', '02', 'msde');
insert into xt_enetip (id, zhanghao, passwd, port, flush, status, addr)
  values ('001', '', '', '80', '300', '0', 'http://ddns.vendor.example/');
-- initial password "admin"
insert into xt_yh (id, name, password, zw, lxdh, bz, zt) values ('admin', '系统管理员', '21232F297A57A5A743894A0E4A801FC3', '管理员', '', '', '1');
insert into sz_xm (id, ywlx, mc, zt, sx) values ('0001', 'sr', '销售收入', '1', 10);
insert into sz_xm (id, ywlx, mc, zt, sx) values ('0002', 'sr', '收回欠款', '1', 20);
insert into sz_xm (id, ywlx, mc, zt, sx) values ('1001', 'zc', '进货支出', '1', 10);
