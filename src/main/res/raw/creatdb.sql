-- 错题本的本地数据库：建表语句和首次安装时的初始数据，由 TestDB.onCreate 逐条执行
create table perInfo (pk_userID text, city text, region text, grade text, hobby text, comms1 text, password text, tel text, nickname text);
create table grade (pk_grade text, name text, display text);
create table subject (pk_subject text, pk_grade text, name text, display text);
create table kpoint (pk_kpoint text, pk_parent text, pk_subject text, name text, level text, sort text);
create table bugtype (pk_bugtype text, pk_kpoint text, name text, credate text);
create table bugs (pk_bug text, pk_bugtype text, pk_kpoint text, pk_subject text, kywords text, createtime text, errorreason text, errortype text, degree text, errorcount text, probImageName1 text, probImageName2 text, probImageName3 text, AnsImageName1 text, AnsImageName2 text, AnsImageName3 text);
create table reviewRecord (pk_reviewrecord text, reviewdate text, pk_kpoint text, pk_bugtype text, degree text, errorcount text, comms1 text, comms2 text);
create table examClassify (pk_exam text, name text);
create table examT (pk_examT text, pk_exam text, number text, createtime text, probImagePath1 text, probImagePath2 text, probImagePath3 text, AnsImagePath1 text, AnsImagePath2 text, AnsImagePath3 text);
create table valueInfo (title text, content text, uptime text);
insert into grade (pk_grade, name, display) values ('0001', '一年级', '0'), ('0002', '二年级', '0'), ('0003', '三年级', '0'), ('0004', '四年级', '0'), ('0005', '五年级', '0'), ('0006', '初中年级', '0');
insert into subject (pk_subject, pk_grade, name, display) values
('000101', '0001', '数学', '1'),
('000102', '0001', '英语', '1'),
('000103', '0001', '语文', '1'),
('000201', '0002', '数学', '1'),
('000202', '0002', '英语', '1'),
('000203', '0002', '语文', '1'),
('000301', '0003', '数学', '1'),
('000302', '0003', '英语', '1'),
('000303', '0003', '语文', '1'),
('000401', '0004', '数学', '1'),
('000402', '0004', '英语', '1'),
('000403', '0004', '语文', '1'),
('000501', '0005', '数学', '1'),
('000502', '0005', '英语', '1'),
('000503', '0005', '语文', '1'),
('000601', '0006', '数学', '1'),
('000602', '0006', '英语', '1'),
('000603', '0006', '语文', '1'),
('000604', '0006', '物理', '1'),
('000605', '0006', '化学', '1');
insert into kpoint (pk_kpoint, pk_parent, pk_subject, name, level, sort) values
('00010101', '~', '000101', '计算', '1', '0001'),
('00010102', '~', '000101', '应用题', '1', '0002'),
('00010201', '~', '000102', '单词', '1', '0001'),
('00010202', '~', '000102', '语法', '1', '0002'),
('00010301', '~', '000103', '字词', '1', '0001'),
('00010302', '~', '000103', '阅读', '1', '0002'),
('00020101', '~', '000201', '计算', '1', '0001'),
('00020102', '~', '000201', '应用题', '1', '0002'),
('00020201', '~', '000202', '单词', '1', '0001'),
('00020202', '~', '000202', '语法', '1', '0002'),
('00020301', '~', '000203', '字词', '1', '0001'),
('00020302', '~', '000203', '阅读', '1', '0002'),
('00030101', '~', '000301', '计算', '1', '0001'),
('00030102', '~', '000301', '应用题', '1', '0002'),
('00030201', '~', '000302', '单词', '1', '0001'),
('00030202', '~', '000302', '语法', '1', '0002'),
('00030301', '~', '000303', '字词', '1', '0001'),
('00030302', '~', '000303', '阅读', '1', '0002'),
('00040101', '~', '000401', '计算', '1', '0001'),
('00040102', '~', '000401', '应用题', '1', '0002'),
('00040201', '~', '000402', '单词', '1', '0001'),
('00040202', '~', '000402', '语法', '1', '0002'),
('00040301', '~', '000403', '字词', '1', '0001'),
('00040302', '~', '000403', '阅读', '1', '0002'),
('00050101', '~', '000501', '计算', '1', '0001'),
('00050102', '~', '000501', '应用题', '1', '0002'),
('00050201', '~', '000502', '单词', '1', '0001'),
('00050202', '~', '000502', '语法', '1', '0002'),
('00050301', '~', '000503', '字词', '1', '0001'),
('00050302', '~', '000503', '阅读', '1', '0002'),
('00060101', '~', '000601', '计算', '1', '0001'),
('00060102', '~', '000601', '应用题', '1', '0002'),
('00060201', '~', '000602', '单词', '1', '0001'),
('00060202', '~', '000602', '语法', '1', '0002'),
('00060301', '~', '000603', '字词', '1', '0001'),
('00060302', '~', '000603', '阅读', '1', '0002'),
('00060401', '~', '000604', '力学', '1', '0001'),
('00060402', '~', '000604', '电学', '1', '0002'),
('00060501', '~', '000605', '元素', '1', '0001'),
('00060502', '~', '000605', '化学反应', '1', '0002');
insert into bugtype (pk_bugtype, pk_kpoint, name, credate) values
('bugtype0000000001', '***', '全部题型', '2014-01-01 00:00:01'),
('bugtype0000000002', '***', '选择题', '2014-01-01 00:00:02'),
('bugtype0000000003', '***', '填空题', '2014-01-01 00:00:03'),
('bugtype0000000004', '***', '解答题', '2014-01-01 00:00:04');
