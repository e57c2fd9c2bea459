-- CDM order table (com.melvitro.dto.cdm.CDMOrderDto; the columns in field index order)
CREATE TABLE IF NOT EXISTS cdm_order (
    id              varchar(64) PRIMARY KEY,
    bpkgh           varchar(256),
    status          integer,
    lpid            varchar(256),
    homecomid       varchar(256),
    orderid         varchar(64),
    type            integer,
    docid           varchar(256),
    order_timestamp timestamp,
    cddstatus       integer,
    cddrqcnt        integer
);
