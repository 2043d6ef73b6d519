-- Store database (PostgreSQL stand-in for the store's MS SQL Server database).
-- Run as a whole: every table is dropped and created again, so the data is lost.
-- Unquoted names fold to lower case, so the code's Towar/towar spellings both match.

-- ===== database layer, products, cash-desk takings, receipt purge =====

CREATE OR REPLACE FUNCTION getdate() RETURNS timestamp AS 'select clock_timestamp()::timestamp' LANGUAGE sql;

DROP TABLE IF EXISTS Towar CASCADE;
CREATE TABLE Towar (
    TowId serial PRIMARY KEY,
    AsId int,
    JMId int,
    KatId int,
    Producent int,
    ArtId int,
    Nazwa varchar(100),
    Skrot varchar(40),
    Kod varchar(40),
    TypTowaru int NOT NULL DEFAULT 0,
    Indeks1 varchar(40),
    Indeks2 varchar(40),
    Opis1 varchar(255),
    Opis2 varchar(255),
    Opis3 varchar(255),
    Opis4 varchar(255),
    TermWazn int NOT NULL DEFAULT 0,
    Marza numeric(18,4) NOT NULL DEFAULT 0,
    HurtRabat numeric(18,4) NOT NULL DEFAULT 0,
    NocNarzut numeric(18,4) NOT NULL DEFAULT 0,
    OpcjaMarzy int NOT NULL DEFAULT 0,
    OpcjaRabatu int NOT NULL DEFAULT 0,
    OpcjaNarzutu int NOT NULL DEFAULT 0,
    CenaEw numeric(18,4) NOT NULL DEFAULT 0,
    CenaDet numeric(18,4) NOT NULL DEFAULT 0,
    CenaHurt numeric(18,4) NOT NULL DEFAULT 0,
    CenaNoc numeric(18,4) NOT NULL DEFAULT 0,
    CenaDod numeric(18,4) NOT NULL DEFAULT 0,
    CenaOtwarta int NOT NULL DEFAULT 0,
    PoziomCen int NOT NULL DEFAULT 0,
    PrefPlu int NOT NULL DEFAULT 0,
    Stawka int NOT NULL DEFAULT 0,
    IleWZgrzewce numeric(18,4),
    IleWCalosci numeric(18,4),
    KodZgrzewki varchar(40),
    Aktywny int NOT NULL DEFAULT 1,
    Waga int NOT NULL DEFAULT 0,
    Wysokosc int NOT NULL DEFAULT 0,
    Szerokosc int NOT NULL DEFAULT 0,
    Glebokosc int NOT NULL DEFAULT 0,
    CKU varchar(40),
    BlokDostawcow int NOT NULL DEFAULT 0,
    BlokCenyZak int NOT NULL DEFAULT 0,
    BlokCenSp int NOT NULL DEFAULT 0,
    BlokZmian int NOT NULL DEFAULT 0,
    Rezerwa1 varchar(255),
    Rezerwa2 varchar(255),
    CentrTowId int NOT NULL DEFAULT 0,
    Zmiana timestamp,
    ZmianaIstotna timestamp,
    ZmianaTylkoCen timestamp,
    Akcyzowy int,
    SledzPartii int,
    MaxCenaZak numeric(18,4),
    PrzeliczJM varchar(40),
    NrDrukarki int,
    Cena5 numeric(18,4),
    Cena6 numeric(18,4),
    ProgPromocji numeric(18,4),
    ObslugaPartii int,
    Przeznaczenie int,
    UkrycNaKasie int,
    MinCenaSp numeric(18,4),
    KodCN varchar(40),
    StatusZam int,
    SubsysKoduGlownego varchar(40),
    KodGlownyCentralny int,
    NowoscOd timestamp,
    NowoscPrzez int,
    WysylacNaSklepInternetowy int,
    GrupaGTU varchar(40),
    KrajIdPochodzenia int
);

-- additional codes of a product
DROP TABLE IF EXISTS KodDod CASCADE;
CREATE TABLE KodDod (
    Kod varchar(40) NOT NULL,
    TowId int NOT NULL,
    Skrot varchar(40),
    PoziomCen int,
    IleWKodzie numeric(18,4)
);

-- receipts and their parts
DROP TABLE IF EXISTS Paragon CASCADE;
CREATE TABLE Paragon (
    ParId serial PRIMARY KEY,
    KasaId int NOT NULL,
    DataCzas timestamp NOT NULL
);
DROP TABLE IF EXISTS PozPar CASCADE;
CREATE TABLE PozPar (ParId int NOT NULL);
DROP TABLE IF EXISTS PozParSzczeg CASCADE;
CREATE TABLE PozParSzczeg (ParId int NOT NULL);
DROP TABLE IF EXISTS ParBon CASCADE;
CREATE TABLE ParBon (ParId int NOT NULL);
DROP TABLE IF EXISTS ParPunkty CASCADE;
CREATE TABLE ParPunkty (ParId int NOT NULL);
DROP TABLE IF EXISTS ParWaluta CASCADE;
CREATE TABLE ParWaluta (ParId int NOT NULL);
DROP TABLE IF EXISTS RegulaPar CASCADE;
CREATE TABLE RegulaPar (ParId int NOT NULL);
DROP TABLE IF EXISTS RegulaPozPar CASCADE;
CREATE TABLE RegulaPozPar (ParId int NOT NULL);

-- registers
DROP TABLE IF EXISTS Kasa CASCADE;
CREATE TABLE Kasa (
    KasaId serial PRIMARY KEY,
    Numer int NOT NULL,
    MagId int NOT NULL DEFAULT 1,
    Stanowisko varchar(40),
    Nazwa varchar(100)
);

-- register status entries (STAN_KASY_* and currency balances)
DROP TABLE IF EXISTS StanKasy CASCADE;
CREATE TABLE StanKasy (
    KasaId int NOT NULL,
    Sekcja varchar(40) NOT NULL,
    Nazwa varchar(60) NOT NULL,
    Wartosc varchar(255)
);

DROP TABLE IF EXISTS Waluta CASCADE;
CREATE TABLE Waluta (
    WalId int PRIMARY KEY,
    Nazwa varchar(40) NOT NULL
);

-- documents; the daily takings of a register are a document of type 20
DROP TABLE IF EXISTS Dok CASCADE;
CREATE TABLE Dok (
    DokId serial PRIMARY KEY,
    Aktywny int NOT NULL DEFAULT 1,
    Data timestamp NOT NULL,
    TypDok int NOT NULL,
    MagId int,
    Zmiana timestamp,
    Netto numeric(18,4) NOT NULL DEFAULT 0,
    Podatek numeric(18,4) NOT NULL DEFAULT 0,
    Razem numeric(18,4) NOT NULL DEFAULT 0,
    NettoMag numeric(18,4) NOT NULL DEFAULT 0,
    NettoDet numeric(18,4) NOT NULL DEFAULT 0,
    PodatekDet numeric(18,4) NOT NULL DEFAULT 0,
    Gotowka numeric(18,4) NOT NULL DEFAULT 0,
    Karty numeric(18,4) NOT NULL DEFAULT 0,
    Czeki numeric(18,4) NOT NULL DEFAULT 0,
    Bony numeric(18,4) NOT NULL DEFAULT 0,
    Inne numeric(18,4) NOT NULL DEFAULT 0,
    Wplaty numeric(18,4) NOT NULL DEFAULT 0,
    Wyplaty numeric(18,4) NOT NULL DEFAULT 0,
    StanKasy numeric(18,4) NOT NULL DEFAULT 0,
    WartStorno numeric(18,4) NOT NULL DEFAULT 0,
    WartAnulowanych numeric(18,4) NOT NULL DEFAULT 0,
    InneWplywy numeric(18,4) NOT NULL DEFAULT 0,
    ZwrotOpakowan numeric(18,4) NOT NULL DEFAULT 0,
    Rabat numeric(18,4) NOT NULL DEFAULT 0,
    IlParagonow int NOT NULL DEFAULT 0,
    IlAnulowanych int NOT NULL DEFAULT 0,
    IlStorno int NOT NULL DEFAULT 0,
    Czas int NOT NULL DEFAULT 0,
    PodatekMag numeric(18,4) NOT NULL DEFAULT 0,
    PoziomCen int NOT NULL DEFAULT 0,
    Opcja1 int NOT NULL DEFAULT 0,
    Opcja2 int NOT NULL DEFAULT 0,
    Opcja3 int NOT NULL DEFAULT 0,
    Kwota1 numeric(18,4) NOT NULL DEFAULT 0,
    Kwota2 numeric(18,4) NOT NULL DEFAULT 0,
    Kwota7 numeric(18,4) NOT NULL DEFAULT 0,
    Kwota8 numeric(18,4) NOT NULL DEFAULT 0,
    CenySpBrutto int NOT NULL DEFAULT 0,
    CenyZakBrutto int NOT NULL DEFAULT 0,
    DataDod timestamp,
    DataPom timestamp,
    UzId int
);
DROP TABLE IF EXISTS DokKasa CASCADE;
CREATE TABLE DokKasa (DokId int NOT NULL, KasaId int NOT NULL);
DROP TABLE IF EXISTS DokKontr CASCADE;
CREATE TABLE DokKontr (DokId int NOT NULL, KontrId int);
DROP TABLE IF EXISTS DokPunkty CASCADE;
CREATE TABLE DokPunkty (DokId int NOT NULL);
DROP TABLE IF EXISTS Partia CASCADE;
CREATE TABLE Partia (DokId int NOT NULL, Kolejnosc int, Znaczenie int NOT NULL DEFAULT 0, TowId int, PmId int, NrPartii varchar(40), IloscPrt numeric(18,4),
    CenaZak numeric(18,4), DataWazn timestamp, DataProd varchar(8), SeriaProd varchar(40), describe1 varchar(100), describe2 varchar(100), describe3 varchar(100), describe4 varchar(100));
DROP TABLE IF EXISTS PozDok CASCADE;
CREATE TABLE PozDok (DokId int NOT NULL, Zestaw int NOT NULL DEFAULT 0, CenaDet numeric(18,4) NOT NULL DEFAULT 0, Wartosc numeric(18,4) NOT NULL DEFAULT 0,
    PoziomCen int NOT NULL DEFAULT 0, RabatProc numeric(18,4) NOT NULL DEFAULT 0, Metoda int NOT NULL DEFAULT 0, TekstPozPowiazaniePozycji varchar(255));
DROP TABLE IF EXISTS Zaleznosc CASCADE;
CREATE TABLE Zaleznosc (DokId int NOT NULL, PowDokId int);
-- document notes: 40-63 hourly baskets, 64-70 currencies
DROP TABLE IF EXISTS TekstDok CASCADE;
CREATE TABLE TekstDok (
    DokId int NOT NULL,
    Znaczenie int NOT NULL,
    Tekst varchar(255)
);
-- per-currency takings of a document
DROP TABLE IF EXISTS DokWaluta CASCADE;
CREATE TABLE DokWaluta (
    DokId int NOT NULL,
    WalId int NOT NULL,
    Kurs numeric(18,4) NOT NULL DEFAULT 0,
    Kwota numeric(18,4) NOT NULL DEFAULT 0,
    KwotaWal numeric(18,4) NOT NULL DEFAULT 0
);
-- per-VAT-rate takings of a document
DROP TABLE IF EXISTS RozbicieDok CASCADE;
CREATE TABLE RozbicieDok (
    DokId int NOT NULL,
    Stawka int NOT NULL,
    Netto numeric(18,4) NOT NULL DEFAULT 0,
    Podatek numeric(18,4) NOT NULL DEFAULT 0,
    NettoDet numeric(18,4) NOT NULL DEFAULT 0,
    PodatekDet numeric(18,4) NOT NULL DEFAULT 0
);

-- ===== M/platform shop service (PlatformMainRun) =====

-- document number, receipt number and day offset of a fiscal document
ALTER TABLE Dok ADD COLUMN IF NOT EXISTS NrDok varchar(60), ADD COLUMN IF NOT EXISTS NrKolejny int NOT NULL DEFAULT 0, ADD COLUMN IF NOT EXISTS PrzesuniecieDni int NOT NULL DEFAULT 0;
ALTER TABLE PozDok ADD COLUMN IF NOT EXISTS Kolejnosc int NOT NULL DEFAULT 0, ADD COLUMN IF NOT EXISTS TowId int, ADD COLUMN IF NOT EXISTS IloscPlus numeric(18,4) NOT NULL DEFAULT 0,
    ADD COLUMN IF NOT EXISTS IloscMinus numeric(18,4) NOT NULL DEFAULT 0, ADD COLUMN IF NOT EXISTS CenaPoRab numeric(18,4) NOT NULL DEFAULT 0, ADD COLUMN IF NOT EXISTS Stawka int NOT NULL DEFAULT 0;
-- units of measure
DROP TABLE IF EXISTS JM CASCADE;
CREATE TABLE JM (JMId int PRIMARY KEY, Nazwa varchar(10) NOT NULL);
-- receipt/invoice data of a fiscal document; DokIdWz links a VAT invoice to its WZ
DROP TABLE IF EXISTS DokFiskalny CASCADE;
CREATE TABLE DokFiskalny (
    DokId int PRIMARY KEY,
    Nazwisko varchar(100),
    NipKlienta varchar(20),
    NrRaportuDobowego varchar(20),
    DataCzasTransakcji varchar(14),
    DokIdWz int,
    NipKlientaNaFakturze varchar(20)
);
-- rules used on a document (Str2 = M/platform promotion id, Opcja = usage count) and on its lines
DROP TABLE IF EXISTS RegulaDok CASCADE;
CREATE TABLE RegulaDok (DokId int NOT NULL, RegulaId int NOT NULL, Opcja int NOT NULL, Str2 varchar(60));
DROP TABLE IF EXISTS RegulaPozDok CASCADE;
CREATE TABLE RegulaPozDok (DokId int NOT NULL, Kolejnosc int NOT NULL, RegulaId int NOT NULL);
-- M/platform send status of a document: "1..." receipt sent, "0..." all sent
DROP TABLE IF EXISTS DokMPlatform CASCADE;
CREATE TABLE DokMPlatform (DokId int PRIMARY KEY, StatusWysylki varchar(100));

-- promotion rules; M/platform rules have types 5000..5004
DROP TABLE IF EXISTS Regula CASCADE;
CREATE TABLE Regula (
    RegulaId serial PRIMARY KEY,
    Nazwa varchar(100),
    Typ int NOT NULL,
    DataOd timestamp,
    DataDo timestamp,
    Identyfikator varchar(60),
    Zakres int NOT NULL DEFAULT 0,
    Aktywna int NOT NULL DEFAULT 1,
    Priorytet int NOT NULL DEFAULT 0,
    Zmiana timestamp,
    DataDeaktywacji timestamp
);
DROP TABLE IF EXISTS RegulaKod CASCADE;
CREATE TABLE RegulaKod (
    RegulaId int NOT NULL,
    Kod varchar(40) NOT NULL,
    Flaga int NOT NULL,
    IloscDoRabatu numeric(18,4),
    Rabat numeric(18,4),
    Cena numeric(18,4)
);
DROP TABLE IF EXISTS RegulaParam CASCADE;
CREATE TABLE RegulaParam (RegulaId int NOT NULL, Numer int NOT NULL, Wartosc int, Tekst varchar(255));
DROP TABLE IF EXISTS RegulaSklep CASCADE;
CREATE TABLE RegulaSklep (RegulaId int NOT NULL, SklepId int NOT NULL, Aktywna int NOT NULL, Zmiana timestamp, PRIMARY KEY (RegulaId, SklepId));

-- shop parameters (type 1120: M/platform promotion text) and system parameters
DROP TABLE IF EXISTS ParamSklepu CASCADE;
CREATE TABLE ParamSklepu (Typ int NOT NULL, SklepId int NOT NULL, Nazwa varchar(60) NOT NULL, Wartosc varchar(255), PRIMARY KEY (Typ, SklepId, Nazwa));
DROP TABLE IF EXISTS ParamSystemowy CASCADE;
CREATE TABLE ParamSystemowy (Modul varchar(40) NOT NULL, Klucz varchar(60) NOT NULL, Wartosc varchar(255), PRIMARY KEY (Modul, Klucz));

-- ===== function server: POS session, registers, config =====

-- a register's config values (Pos7_* stamps of its sessions, receipt footer lines)
DROP TABLE IF EXISTS KasaKonfig CASCADE;
CREATE TABLE KasaKonfig (KasaId int NOT NULL, Nazwa varchar(60) NOT NULL, Wartosc varchar(255), PRIMARY KEY (KasaId, Nazwa));
-- the identity of this store database, sent to the POS at each session start (PosDbUUID)
INSERT INTO ParamSystemowy (Modul, Klucz, Wartosc) VALUES ('BazaDanych', 'Uuid', gen_random_uuid()::text);

-- ===== function server: master data and document reads =====

-- warehouses (Typ 0 a shop's, 1 other, 2 central warehouse); KontrId is the customer standing for it
DROP TABLE IF EXISTS Magazyn CASCADE;
CREATE TABLE Magazyn (MagId int PRIMARY KEY, Nazwa varchar(100), KontrId int, Typ int NOT NULL DEFAULT 0);
DROP TABLE IF EXISTS Firma CASCADE;
CREATE TABLE Firma (Nazwa varchar(100), NIP varchar(20), Miasto varchar(60), Ulica varchar(100), KodPocztowy varchar(10));
DROP TABLE IF EXISTS Kontrahent CASCADE;
CREATE TABLE Kontrahent (KontrId serial PRIMARY KEY, Nazwa varchar(100), NIP varchar(20), Detaliczny int NOT NULL DEFAULT 1, Aktywny int NOT NULL DEFAULT 1, Zmiana timestamp);
DROP TABLE IF EXISTS KontoKontr CASCADE;
CREATE TABLE KontoKontr (KontoId serial PRIMARY KEY, KontrId int NOT NULL, Numer varchar(40), Saldo numeric(18,4) NOT NULL DEFAULT 0, Aktywne int NOT NULL DEFAULT 1, Zmiana timestamp);
-- assortments, their allotment to shops, product categories and per-shop status, gastro set components
DROP TABLE IF EXISTS Asort CASCADE;
CREATE TABLE Asort (AsId int PRIMARY KEY, Nazwa varchar(100));
DROP TABLE IF EXISTS PrzydzialAsort CASCADE;
CREATE TABLE PrzydzialAsort (AsId int NOT NULL, MagId int NOT NULL);
DROP TABLE IF EXISTS Kategoria CASCADE;
CREATE TABLE Kategoria (KatId int PRIMARY KEY, Nazwa varchar(100), NadKatId int, Zmiana timestamp);
DROP TABLE IF EXISTS TowarKategoria CASCADE;
CREATE TABLE TowarKategoria (TowId int NOT NULL, KatId int NOT NULL);
DROP TABLE IF EXISTS TowarSklep CASCADE;
CREATE TABLE TowarSklep (TowId int NOT NULL, MagId int NOT NULL, Aktywny int NOT NULL);
DROP TABLE IF EXISTS AtrybutTowaru CASCADE;
CREATE TABLE AtrybutTowaru (TowId int NOT NULL, Kolumna int NOT NULL, Wartosc varchar(255));
DROP TABLE IF EXISTS CenaSpecjalna CASCADE;
CREATE TABLE CenaSpecjalna (TowId int PRIMARY KEY, CenaDet numeric(18,4), CenaHurt numeric(18,4), CenaNoc numeric(18,4), CenaDod numeric(18,4));
-- a product sold with a returnable package (OpakId) and the quantity in that package
DROP TABLE IF EXISTS Tandem CASCADE;
CREATE TABLE Tandem (TowId int PRIMARY KEY, OpakId int NOT NULL, IleWOpak numeric(18,4));
DROP TABLE IF EXISTS SkladnikZestawu CASCADE;
CREATE TABLE SkladnikZestawu (ZestawId int NOT NULL, TowId int NOT NULL, Ilosc numeric(18,4) NOT NULL DEFAULT 1);
DROP TABLE IF EXISTS HarmonogramCen CASCADE;
CREATE TABLE HarmonogramCen (HarmId serial PRIMARY KEY, TowId int NOT NULL, CenaDet numeric(18,4), DataOd timestamp, DataDo timestamp, Aktywny int NOT NULL DEFAULT 1, Zmiana timestamp);
DROP TABLE IF EXISTS Receptura CASCADE;
CREATE TABLE Receptura (RecId serial PRIMARY KEY, Nazwa varchar(100), TowId int);
-- dictionaries sent to the POS
DROP TABLE IF EXISTS GrupaTowarow CASCADE;
CREATE TABLE GrupaTowarow (GrupaId int PRIMARY KEY, Nazwa varchar(100));
DROP TABLE IF EXISTS StawkaVat CASCADE;
CREATE TABLE StawkaVat (Stawka int PRIMARY KEY, Nazwa varchar(20), Wartosc numeric(18,4));
DROP TABLE IF EXISTS KursWaluty CASCADE;
CREATE TABLE KursWaluty (WalId int NOT NULL, Data timestamp NOT NULL, Kurs numeric(18,4) NOT NULL);
DROP TABLE IF EXISTS FormaPlatnosci CASCADE;
CREATE TABLE FormaPlatnosci (FormaId int PRIMARY KEY, Nazwa varchar(60), Typ int NOT NULL DEFAULT 0);
DROP TABLE IF EXISTS Uzytkownik CASCADE;
CREATE TABLE Uzytkownik (UzId int PRIMARY KEY, Nazwa varchar(60), NrKasjera int, Profil varchar(40), Haslo varchar(60), Aktywny int NOT NULL DEFAULT 1);
DROP TABLE IF EXISTS FormatKarty CASCADE;
CREATE TABLE FormatKarty (FormatId int PRIMARY KEY, Nazwa varchar(60), Prefiks varchar(20), Dlugosc int);
DROP TABLE IF EXISTS FormatKodu CASCADE;
CREATE TABLE FormatKodu (FormatId int PRIMARY KEY, Prefiks varchar(20), Dlugosc int, Typ int);
DROP TABLE IF EXISTS FormatNumeru CASCADE;
CREATE TABLE FormatNumeru (TypDok int PRIMARY KEY, Format varchar(60));
DROP TABLE IF EXISTS PoziomRabatu CASCADE;
CREATE TABLE PoziomRabatu (PoziomId int PRIMARY KEY, Nazwa varchar(60), Prog numeric(18,4), Rabat numeric(18,4));
-- comment lists offered on documents: Wszystkie (one list of all documents), Dok<TypDok>, Wplata, Wyplata, FakturaDoParagonu,
-- ZwrotParagonu, KorektaPrzyjeciaWewn, WydanieKrajowe
DROP TABLE IF EXISTS Komentarz CASCADE;
CREATE TABLE Komentarz (KomId serial PRIMARY KEY, Lista varchar(40) NOT NULL, Tekst varchar(255));
DROP TABLE IF EXISTS Bank CASCADE;
CREATE TABLE Bank (BankId int PRIMARY KEY, Nazwa varchar(100), Numer varchar(20), Zmiana timestamp);
-- notes on a document item (Znaczenie 5, 7: price hints; 3: comments)
DROP TABLE IF EXISTS TekstPozDok CASCADE;
CREATE TABLE TekstPozDok (DokId int NOT NULL, Kolejnosc int NOT NULL, TowId int, Znaczenie int NOT NULL, Tekst varchar(255), Tekst2 varchar(255));

-- ===== function server: document uploads, receipt import, customers =====

-- receipts written by the receipt import: kind (Typ), POS number, cashier, payments by form
ALTER TABLE Paragon ADD COLUMN IF NOT EXISTS Typ int NOT NULL DEFAULT 0, ADD COLUMN IF NOT EXISTS NrDok varchar(60), ADD COLUMN IF NOT EXISTS Kasjer varchar(40),
    ADD COLUMN IF NOT EXISTS Opis varchar(255), ADD COLUMN IF NOT EXISTS KontrId int, ADD COLUMN IF NOT EXISTS NipKlienta varchar(40),
    ADD COLUMN IF NOT EXISTS Sprzedaz numeric(18,4) NOT NULL DEFAULT 0, ADD COLUMN IF NOT EXISTS Reszta numeric(18,4) NOT NULL DEFAULT 0,
    ADD COLUMN IF NOT EXISTS Karta numeric(18,4) NOT NULL DEFAULT 0, ADD COLUMN IF NOT EXISTS Gotowka numeric(18,4) NOT NULL DEFAULT 0,
    ADD COLUMN IF NOT EXISTS Przelew numeric(18,4) NOT NULL DEFAULT 0, ADD COLUMN IF NOT EXISTS Bon numeric(18,4) NOT NULL DEFAULT 0,
    ADD COLUMN IF NOT EXISTS Inne numeric(18,4) NOT NULL DEFAULT 0, ADD COLUMN IF NOT EXISTS Rachunki numeric(18,4) NOT NULL DEFAULT 0,
    ADD COLUMN IF NOT EXISTS RachunkiSuma numeric(18,4) NOT NULL DEFAULT 0, ADD COLUMN IF NOT EXISTS Rabat numeric(18,4) NOT NULL DEFAULT 0,
    ADD COLUMN IF NOT EXISTS DoZaplaty numeric(18,4) NOT NULL DEFAULT 0, ADD COLUMN IF NOT EXISTS KaucjaSprzedana numeric(18,4) NOT NULL DEFAULT 0,
    ADD COLUMN IF NOT EXISTS KaucjaZwrocona numeric(18,4) NOT NULL DEFAULT 0;
ALTER TABLE PozPar ADD COLUMN IF NOT EXISTS Kolejnosc int, ADD COLUMN IF NOT EXISTS TowId int, ADD COLUMN IF NOT EXISTS Ilosc numeric(18,4),
    ADD COLUMN IF NOT EXISTS Cena numeric(18,4), ADD COLUMN IF NOT EXISTS Wartosc numeric(18,4), ADD COLUMN IF NOT EXISTS Rabat numeric(18,4), ADD COLUMN IF NOT EXISTS Stawka int;
ALTER TABLE ParWaluta ADD COLUMN IF NOT EXISTS WalId int, ADD COLUMN IF NOT EXISTS Kurs numeric(18,4), ADD COLUMN IF NOT EXISTS Kwota numeric(18,4), ADD COLUMN IF NOT EXISTS KwotaWal numeric(18,4);
ALTER TABLE RegulaPar ADD COLUMN IF NOT EXISTS RegulaId int, ADD COLUMN IF NOT EXISTS Nr int;
-- the day's sales document (Dok type 52): value and retail price of each product sold
ALTER TABLE PozDok ADD COLUMN IF NOT EXISTS Wartosc numeric(18,4) NOT NULL DEFAULT 0, ADD COLUMN IF NOT EXISTS CenaDet numeric(18,4);
-- other documents sent by a POS, kept as it sent them (Dane = its Params as JSON)
DROP TABLE IF EXISTS DokPos CASCADE;
CREATE TABLE DokPos (
    DokPosId serial PRIMARY KEY,
    KasaId int,
    Typ varchar(60) NOT NULL,
    NrDok varchar(60),
    Dane text NOT NULL,
    Zmiana timestamp NOT NULL
);
-- POS databases the store has seen (UUID sent at the start of an exchange)
DROP TABLE IF EXISTS BazaPos CASCADE;
CREATE TABLE BazaPos (Uuid varchar(36) PRIMARY KEY, KasaId int, Zmiana timestamp NOT NULL);
-- customers sent by a POS (CustomerExporter); Kontrahent and KontoKontr get the columns the customer writer sets
ALTER TABLE Kontrahent
    ADD COLUMN IF NOT EXISTS Aktywny int, ADD COLUMN IF NOT EXISTS NadKontrId int, ADD COLUMN IF NOT EXISTS RegionId int, ADD COLUMN IF NOT EXISTS TerminPlatnosci int,
    ADD COLUMN IF NOT EXISTS FormaPlatnosci int, ADD COLUMN IF NOT EXISTS PoziomCen int, ADD COLUMN IF NOT EXISTS KartaAktywna int, ADD COLUMN IF NOT EXISTS Status int,
    ADD COLUMN IF NOT EXISTS Zablokowany int, ADD COLUMN IF NOT EXISTS Eksport int, ADD COLUMN IF NOT EXISTS Kategoria int, ADD COLUMN IF NOT EXISTS Usuniety int,
    ADD COLUMN IF NOT EXISTS KrajId int, ADD COLUMN IF NOT EXISTS Odbiorca int, ADD COLUMN IF NOT EXISTS Detaliczny int, ADD COLUMN IF NOT EXISTS Producent int,
    ADD COLUMN IF NOT EXISTS Dostawca int, ADD COLUMN IF NOT EXISTS OsobaFizyczna int, ADD COLUMN IF NOT EXISTS Fax varchar(60), ADD COLUMN IF NOT EXISTS KluczSynchronizacji varchar(60),
    ADD COLUMN IF NOT EXISTS KodKarty varchar(60), ADD COLUMN IF NOT EXISTS Indeks varchar(60), ADD COLUMN IF NOT EXISTS Regon varchar(20), ADD COLUMN IF NOT EXISTS Uwagi varchar(255),
    ADD COLUMN IF NOT EXISTS OsobaKontaktowa varchar(100), ADD COLUMN IF NOT EXISTS Atrybuty varchar(255), ADD COLUMN IF NOT EXISTS Pesel varchar(11), ADD COLUMN IF NOT EXISTS Nazwa varchar(120),
    ADD COLUMN IF NOT EXISTS Skrot varchar(40), ADD COLUMN IF NOT EXISTS Miasto varchar(40), ADD COLUMN IF NOT EXISTS KodPocztowy varchar(10), ADD COLUMN IF NOT EXISTS Ulica varchar(60),
    ADD COLUMN IF NOT EXISTS Bank varchar(60), ADD COLUMN IF NOT EXISTS NrKonta varchar(60), ADD COLUMN IF NOT EXISTS NIP varchar(40), ADD COLUMN IF NOT EXISTS Telefon varchar(60),
    ADD COLUMN IF NOT EXISTS Email varchar(60), ADD COLUMN IF NOT EXISTS NrDomu varchar(255), ADD COLUMN IF NOT EXISTS NrLokalu varchar(255), ADD COLUMN IF NOT EXISTS Poczta varchar(255),
    ADD COLUMN IF NOT EXISTS LimitKredytu numeric(18,4), ADD COLUMN IF NOT EXISTS Saldo numeric(18,4), ADD COLUMN IF NOT EXISTS Rabat numeric(18,4), ADD COLUMN IF NOT EXISTS DataKarty timestamp,
    ADD COLUMN IF NOT EXISTS Zmiana timestamp;
ALTER TABLE Kontrahent ALTER COLUMN Nazwa TYPE varchar(120), ALTER COLUMN NIP TYPE varchar(40);
ALTER TABLE KontoKontr ADD COLUMN IF NOT EXISTS Typ int, ADD COLUMN IF NOT EXISTS Nazwa varchar(100), ADD COLUMN IF NOT EXISTS Saldo numeric(18,4) NOT NULL DEFAULT 0,
    ADD COLUMN IF NOT EXISTS SaldoPoczatkowe numeric(18,4), ADD COLUMN IF NOT EXISTS Aktywne int NOT NULL DEFAULT 1, ADD COLUMN IF NOT EXISTS OstAktualizacja timestamp,
    ADD COLUMN IF NOT EXISTS OstAktualizacjaSalda timestamp, ADD COLUMN IF NOT EXISTS Zmiana timestamp;
DROP TABLE IF EXISTS KartaKontr CASCADE;
CREATE TABLE KartaKontr (KartaId serial PRIMARY KEY, KontoId int, TypKarty int, Kod varchar(60), Wlasciciel varchar(100), Opis1 varchar(255), Opis2 varchar(255),
    WaznaOd timestamp, Data timestamp, Uniewazniona timestamp);
-- attributes by kind (1 voivodeship, 2 district, 3 commune, 4 payer, 5 active VAT payer, 6 its check date, 7 options)
DROP TABLE IF EXISTS AtrybutKontr CASCADE;
CREATE TABLE AtrybutKontr (KontrId int NOT NULL, Typ int NOT NULL, Wartosc varchar(255), PRIMARY KEY (KontrId, Typ));
-- numbered extra attributes (31-60: licence plates joined with ';')
DROP TABLE IF EXISTS AtrybutDodKontr CASCADE;
CREATE TABLE AtrybutDodKontr (KontrId int NOT NULL, Numer int NOT NULL, Wartosc varchar(255), PRIMARY KEY (KontrId, Numer));
DROP TABLE IF EXISTS KontoBankoweKontr CASCADE;
CREATE TABLE KontoBankoweKontr (KBKId serial PRIMARY KEY, KontrId int NOT NULL, Numer varchar(60), Domyslne int, BankId int, WalId int, WykazVat int, Opis varchar(255), Aktywne int);
DROP TABLE IF EXISTS KontrTypOsoby CASCADE;
CREATE TABLE KontrTypOsoby (KontrId int NOT NULL, TypOsobyId int NOT NULL);
DROP TABLE IF EXISTS KontrZgoda CASCADE;
CREATE TABLE KontrZgoda (KontrId int NOT NULL, ZgodaId int NOT NULL, Status int, Czas varchar(40), Wersja varchar(40), OstZmiana timestamp, PRIMARY KEY (KontrId, ZgodaId));
DROP TABLE IF EXISTS KontrZdarzenie CASCADE;
CREATE TABLE KontrZdarzenie (ZdId serial PRIMARY KEY, KontrId int NOT NULL, DataOperacji varchar(40), Akcja int, ZgodaId int, TypOsobyId int, NowyStatus int,
    Wersja varchar(40), OstZmiana timestamp);
DROP TABLE IF EXISTS KierowcaKontr CASCADE;
CREATE TABLE KierowcaKontr (KontrId int NOT NULL, Nazwisko varchar(100) NOT NULL);
-- licence plates: plain numbers (Typ 0, or 1 for the number of a card plate) and plates bound to a card
DROP TABLE IF EXISTS NrRejestracyjny CASCADE;
CREATE TABLE NrRejestracyjny (KontrId int NOT NULL, NrSformatowany varchar(20) NOT NULL, NrOryginalny varchar(20), Typ int NOT NULL DEFAULT 0);
DROP TABLE IF EXISTS KartaNrRejestracyjny CASCADE;
CREATE TABLE KartaNrRejestracyjny (KontrId int NOT NULL, NrSformatowany varchar(20) NOT NULL, NrOryginalny varchar(20), KartaId int);

-- ===== function server: cloud-POS sync data =====

-- cloud-POS registration of a register record; TransmisjaStop 1 holds its transmission
DROP TABLE IF EXISTS KasaClPos CASCADE;
CREATE TABLE KasaClPos (
    KasaId int PRIMARY KEY,
    Identyfikator varchar(100),
    Szczegoly varchar(255),
    Zarejestrowana int NOT NULL DEFAULT 0,
    WymianaStart timestamp,
    SesjaStart timestamp,
    TransmisjaStop int NOT NULL DEFAULT 0
);
-- change time of a cashier, last and first name of a customer, and customers' consents
ALTER TABLE Uzytkownik ADD COLUMN IF NOT EXISTS Zmiana timestamp;
ALTER TABLE Kontrahent ADD COLUMN IF NOT EXISTS Nazwisko varchar(100), ADD COLUMN IF NOT EXISTS Imie varchar(100);
DROP TABLE IF EXISTS Zgoda CASCADE;
CREATE TABLE Zgoda (
    ZgId serial PRIMARY KEY,
    KontrId int NOT NULL,
    Typ int NOT NULL,
    Wartosc int NOT NULL,
    Zmiana timestamp
);
DROP TABLE IF EXISTS Wojewodztwo CASCADE;
CREATE TABLE Wojewodztwo (Nazwa varchar(60) PRIMARY KEY);
DROP TABLE IF EXISTS Kraj CASCADE;
CREATE TABLE Kraj (
    KrajId serial PRIMARY KEY,
    Kod varchar(2) NOT NULL,
    Nazwa varchar(100) NOT NULL
);

-- ===== function server: document counters and stock =====

-- last document number per POS, document type and external type (documentCounter*)
DROP TABLE IF EXISTS LicznikDok CASCADE;
CREATE TABLE LicznikDok (KasaId int NOT NULL, TypDok varchar(40) NOT NULL, TypZewn int NOT NULL, Licznik int NOT NULL, PRIMARY KEY (KasaId, TypDok, TypZewn));

-- stock of a product and the part of it locked by POS sales in progress (quantity*)
DROP TABLE IF EXISTS StanTowaru CASCADE;
CREATE TABLE StanTowaru (TowId int PRIMARY KEY, Stan numeric(18,4) NOT NULL DEFAULT 0, Blokada numeric(18,4) NOT NULL DEFAULT 0, CenaZak numeric(18,4));

-- airlines (Typ 1) and airports (Typ 2) (readAirportData)
DROP TABLE IF EXISTS DaneLotnicze CASCADE;
CREATE TABLE DaneLotnicze (Typ int NOT NULL, Kod varchar(10) NOT NULL, Nazwa varchar(100) NOT NULL, Kraj varchar(60), Aktywny int NOT NULL DEFAULT 1, Zmiana timestamp, PRIMARY KEY (Typ, Kod));

-- data-exchange objects: named sets of fields handed to the POS (dataExchangeObject)
DROP TABLE IF EXISTS ObiektWymiany CASCADE;
CREATE TABLE ObiektWymiany (Nazwa varchar(60) NOT NULL, Pole varchar(60) NOT NULL, Wartosc varchar(255), PRIMARY KEY (Nazwa, Pole));

-- ===== status resource: shops, groups, POS list =====

-- the chain's shops with their warehouse (Kasa.MagId, named in Magazyn) and role; Centrala marks the head office, OstatniaKomunikacja the last data received from the shop
DROP TABLE IF EXISTS Sklep CASCADE;
CREATE TABLE Sklep (
    NrSklepu int PRIMARY KEY,
    MagId int NOT NULL,
    Nazwa varchar(100),
    Skrot varchar(40),
    Miasto varchar(60),
    Ulica varchar(100),
    KodPocztowy varchar(10),
    Telefon varchar(40),
    Email varchar(100),
    Region varchar(60),
    Rola varchar(40),
    Centrala int NOT NULL DEFAULT 0,
    Aktywny int NOT NULL DEFAULT 1,
    OstatniaKomunikacja timestamp,
    Zmiana timestamp NOT NULL DEFAULT getdate()
);
-- shop groups as name/value parameters: SCOUNT<group> declares a group, <6-char prefix><group> = S<NrSklepu> adds a shop to it
DROP TABLE IF EXISTS GrupySklepow CASCADE;
CREATE TABLE GrupySklepow (ParNazwa varchar(60) NOT NULL, ParWartosc varchar(60));
-- values of the status server's config (statusReadServerConfig)
DROP TABLE IF EXISTS KonfigSerwera CASCADE;
CREATE TABLE KonfigSerwera (Nazwa varchar(60) PRIMARY KEY, Wartosc varchar(255));
