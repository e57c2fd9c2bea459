-- Forward-queue table (com.melvitro.dto.forward.ForwardDto; the columns in field index order)
CREATE TABLE IF NOT EXISTS forward_queue (
    pk               varchar(64) PRIMARY KEY,
    forward_group    varchar(256),
    forward_type     varchar(256),
    active           integer,
    destination      varchar(1024),
    pat_uid          varchar(256),
    sty_uid          varchar(256),
    service_cfg_name varchar(256),
    retry            integer,
    transaction_id   varchar(256),
    data_file        bytea,
    props            text
);
