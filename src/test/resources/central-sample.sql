-- Sample head-office data: two shops with one warehouse each, a customer with a sale limit,
-- one POS state. Load after central-schema.sql (README, HeadOfficeTest).
INSERT INTO CentrStan (SklepNr, MagId, TowId, Kod, Nazwa, Stan, Zmiana) VALUES
    (1, 10, 1, '5901234123457', 'Mleko 2% 1l', 24, '2026-12-01 08:00'),
    (2, 20, 1, '5901234123457', 'Mleko 2% 1l', 0, '2026-12-01 08:00'),
    (2, 20, 2, '5900000000017', 'Chleb razowy', 7.5, '2026-12-10 09:30'),
    (2, 20, 3, '5900000000024', 'Masło 200g', 12, '2026-12-15 12:00');
INSERT INTO CentrLimit (KontrId, Nazwa, KwotaLimitu, Wykorzystano) VALUES ('K100', 'Hurtownia Zbyszek', 5000, 1250.50);
INSERT INTO CentrKasa (SklepNr, KasaNr, Stan, Zmiana) VALUES (2, 3, 'Otwarta', '2026-12-17 07:55');
