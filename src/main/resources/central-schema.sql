-- Head-office database (ChainServerLink): stock of the chain's shops, customers' sale limits,
-- POS states and the numbering of documents saved by the shops.
-- Run as a whole (java unnamed.DbSchema config-file CentralDatabase /central-schema.sql): every
-- table is dropped and created again, so the data is lost.

-- stock of a product in one warehouse (MagId) of one shop (SklepNr)
DROP TABLE IF EXISTS CentrStan CASCADE;
CREATE TABLE CentrStan (
    SklepNr int NOT NULL,
    MagId int NOT NULL,
    TowId int NOT NULL,
    Kod varchar(40) NOT NULL,
    Nazwa varchar(100),
    Stan numeric(18,4) NOT NULL DEFAULT 0,
    Zmiana timestamp NOT NULL DEFAULT localtimestamp,
    PRIMARY KEY (MagId, TowId)
);

-- sale limit of a customer (trade credit) and the part of it already used
DROP TABLE IF EXISTS CentrLimit CASCADE;
CREATE TABLE CentrLimit (
    KontrId varchar(40) PRIMARY KEY,
    Nazwa varchar(100),
    KwotaLimitu numeric(18,2) NOT NULL,
    Wykorzystano numeric(18,2) NOT NULL DEFAULT 0
);

-- state of a POS as the head office knows it
DROP TABLE IF EXISTS CentrKasa CASCADE;
CREATE TABLE CentrKasa (
    SklepNr int NOT NULL,
    KasaNr int NOT NULL,
    Stan varchar(40) NOT NULL,
    Zmiana timestamp,
    PRIMARY KEY (SklepNr, KasaNr)
);

-- last number given to a document type in a shop
DROP TABLE IF EXISTS CentrLicznik CASCADE;
CREATE TABLE CentrLicznik (
    SklepNr int NOT NULL,
    TypDok varchar(20) NOT NULL,
    Licznik int NOT NULL,
    PRIMARY KEY (SklepNr, TypDok)
);

-- documents numbered by the head office, with their last update
DROP TABLE IF EXISTS CentrDok CASCADE;
CREATE TABLE CentrDok (
    SklepNr int NOT NULL,
    KasaNr int NOT NULL,
    DokId varchar(40) NOT NULL,
    TypDok varchar(20) NOT NULL,
    NrDok varchar(60) NOT NULL,
    OstatniaZmiana timestamp,
    PRIMARY KEY (SklepNr, KasaNr, DokId)
);
