-- CMarket admin database of the cloud-POS accounts (CMarketDatabase), a PostgreSQL database apart
-- from the store's. Run as a whole: every table is dropped and created again, so the data is lost.
-- Passwords (BazyDanych.HasloWymiany, HasloBazy) are stored as Base64 of their UTF-8 text.

-- database engines the accounts' store databases live on; TypSilnika 1 MS SQL, 2 MariaDB, 3 PostgreSQL
DROP TABLE IF EXISTS SilnikiBazDanych CASCADE;
CREATE TABLE SilnikiBazDanych (
    Id serial PRIMARY KEY,
    TypSilnika int NOT NULL,
    Host varchar(100) NOT NULL
);

-- exchange servers (main and alternate address) and PCL servers
DROP TABLE IF EXISTS Scserwery CASCADE;
CREATE TABLE Scserwery (
    Id serial PRIMARY KEY,
    Url varchar(255),
    Url2 varchar(255)
);
DROP TABLE IF EXISTS PclSerwery CASCADE;
CREATE TABLE PclSerwery (
    Id serial PRIMARY KEY,
    Url varchar(255)
);

-- accounts; Aktywny 0 inactive, 1 paid, 2 payment due
DROP TABLE IF EXISTS BazyDanych CASCADE;
CREATE TABLE BazyDanych (
    Id serial PRIMARY KEY,
    NazwaKonta varchar(100) NOT NULL UNIQUE,
    HasloWymiany varchar(255) NOT NULL,
    SilnikId int NOT NULL,
    NazwaBazy varchar(100) NOT NULL,
    UzytkownikBazy varchar(100) NOT NULL,
    HasloBazy varchar(255) NOT NULL,
    Aktywny int NOT NULL DEFAULT 1,
    Sscsid int,
    PclSerwerId int,
    ZmianaParametrow timestamp
);

-- subscription of an account; Typ 1 is a head office
DROP TABLE IF EXISTS Subskrypcje CASCADE;
CREATE TABLE Subskrypcje (
    BazaId int PRIMARY KEY,
    Typ int NOT NULL DEFAULT 0,
    DataUpgrade timestamp NOT NULL,
    LimitKas int NOT NULL
);

DROP TABLE IF EXISTS ParametrySerializacji CASCADE;
CREATE TABLE ParametrySerializacji (
    BazaId int NOT NULL,
    Grupa varchar(60) NOT NULL,
    Nazwa varchar(60) NOT NULL,
    Wartosc varchar(255),
    CzyChroniony int NOT NULL DEFAULT 0
);

-- registers of the accounts; KasaId is the register record of the account's store database,
-- Status 1 exchange not started, 2 started
DROP TABLE IF EXISTS Kasy CASCADE;
CREATE TABLE Kasy (
    Id serial PRIMARY KEY,
    BazaId int NOT NULL,
    Numer varchar(20) NOT NULL,
    KasaId int,
    IdUrzadzenia varchar(100),
    NumerEcr varchar(100),
    TypAplikacji varchar(40),
    NrWersji varchar(40),
    NipDealera varchar(20),
    Zarejestrowana int NOT NULL DEFAULT 0,
    Status int NOT NULL DEFAULT 1,
    OstKomunikacja timestamp,
    OstArchiwum timestamp
);
