-- The XDS registry of 005/040 (ebRIM 3.0 on PostgreSQL): the registry objects with the columns the stored queries
-- select on, their classifications, external identifiers and slots, and the object cache (the marshalled objects).
CREATE TABLE IF NOT EXISTS ExtrinsicObject (
    id varchar(256) PRIMARY KEY,
    lid varchar(256) NOT NULL,
    objectType varchar(256),
    status varchar(256) NOT NULL,
    versionName varchar(16) NOT NULL,
    mimeType varchar(256)
);
CREATE INDEX IF NOT EXISTS ExtrinsicObject_lid ON ExtrinsicObject (lid);
CREATE TABLE IF NOT EXISTS RegistryPackage (
    id varchar(256) PRIMARY KEY,
    lid varchar(256) NOT NULL,
    status varchar(256) NOT NULL,
    versionName varchar(16) NOT NULL
);
CREATE TABLE IF NOT EXISTS Association (
    id varchar(256) PRIMARY KEY,
    associationType varchar(256) NOT NULL,
    sourceObject varchar(256) NOT NULL,
    targetObject varchar(256) NOT NULL,
    status varchar(256) NOT NULL
);
CREATE INDEX IF NOT EXISTS Association_source ON Association (sourceObject);
CREATE INDEX IF NOT EXISTS Association_target ON Association (targetObject);
CREATE TABLE IF NOT EXISTS Classification (
    id varchar(256) PRIMARY KEY,
    classificationScheme varchar(256),
    classifiedObject varchar(256) NOT NULL,
    classificationNode varchar(256),
    nodeRepresentation varchar(256)
);
CREATE INDEX IF NOT EXISTS Classification_object ON Classification (classifiedObject);
CREATE TABLE IF NOT EXISTS ExternalIdentifier (
    id varchar(256) PRIMARY KEY,
    registryObject varchar(256) NOT NULL,
    identificationScheme varchar(256) NOT NULL,
    value varchar(256) NOT NULL
);
CREATE INDEX IF NOT EXISTS ExternalIdentifier_value ON ExternalIdentifier (identificationScheme, value);
CREATE TABLE IF NOT EXISTS Slot (
    parent varchar(256) NOT NULL,
    name_ varchar(256) NOT NULL,
    value varchar(4000)
);
CREATE INDEX IF NOT EXISTS Slot_parent ON Slot (parent, name_);
CREATE TABLE IF NOT EXISTS objex (uuid varchar(256) NOT NULL, objmessb bytea, cmode int, objmess text);
CREATE TABLE IF NOT EXISTS objreg (uuid varchar(256) NOT NULL, objmessb bytea, cmode int, objmess text);
CREATE TABLE IF NOT EXISTS objassoc (uuid varchar(256) NOT NULL, objmessb bytea, cmode int, objmess text);
CREATE INDEX IF NOT EXISTS objex_uuid ON objex (uuid);
CREATE INDEX IF NOT EXISTS objreg_uuid ON objreg (uuid);
CREATE INDEX IF NOT EXISTS objassoc_uuid ON objassoc (uuid);
