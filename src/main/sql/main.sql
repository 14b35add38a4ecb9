-- The shipped main database (assets/en/main.sqlite), built from this file by aapt-package.sh.
-- Tables and columns are the ones the app reads; a few rows each. user_version stays 1 (DbManager opens
-- main-file tables at version 1 and never creates them).
PRAGMA user_version = 1;

CREATE TABLE main_menu (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, icon_url, title, type, url, buttons_order INTEGER, button_id INTEGER, updated BOOL);
INSERT INTO main_menu (icon_url, title, type, url, buttons_order, button_id) VALUES
 ('', 'Museums', 'map', '1', 1, 1),
 ('', 'Restaurants', 'map', '2', 2, 2),
 ('', '', 'separator', '', 3, 0),
 ('', 'Routes', 'route', '', 4, 0),
 ('', 'Settings', 'settings', '', 5, 0);

CREATE TABLE left_menu (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, item_name, item_type, item_url, button_id INTEGER, button_index INTEGER);
INSERT INTO left_menu (item_name, item_type, item_url, button_id, button_index) VALUES
 ('Main', 'main', '', 0, 1),
 ('Favorites', 'favorites', '', 0, 2),
 ('Routes', 'route', '', 0, 3),
 ('Museums', 'map', '1', 1, 4),
 ('Categories', 'categories_list', '', 0, 5),
 ('Settings', 'settings', '', 0, 6);

CREATE TABLE map_list (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, map_id INTEGER, map_name TEXT, map_icon TEXT, type_id INTEGER);
INSERT INTO map_list (map_id, map_name, map_icon, type_id) VALUES
 (1, 'Museums', '', 1),
 (2, 'Restaurants', '', 1),
 (3, 'Saint Petersburg', '', 4);

CREATE TABLE markers (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, icon_url, name NOT NULL, latitude FLOAT NOT NULL, longitude FLOAT NOT NULL, more_info_url, description, favorite BOOL, map_name TEXT, map_id INTEGER, recommended BOOL, user_point BOOL, server_id INTEGER, country, city, address, gallery, gallery_author TEXT, author TEXT, updated BOOL, tel, tel_ext TEXT, website, email, opening_hours, descriptionUrl TEXT, descriptionAuthor INTEGER, ratingPlus INTEGER, ratingMinus INTEGER);
INSERT INTO markers (icon_url, name, latitude, longitude, more_info_url, description, favorite, map_name, map_id, recommended, user_point, server_id, country, city, address, gallery, gallery_author, author, tel_ext, website, email, opening_hours, descriptionUrl, descriptionAuthor, ratingPlus, ratingMinus) VALUES
 ('', 'Hermitage', 59.9398, 30.3146, 'http://maps-backend.example/map/api/getMoreInfo/id/101', 'Art museum on Palace Square.', 0, 'Museums', 1, 1, 0, 101, 'Russia', 'Saint Petersburg', 'Palace Square 2', '', '', '', '+7 812 710-90-79', 'http://hermitage.example', 'info@hermitage.example', '10:30-18:00', '', 1, 5, 1),
 ('', 'Russian Museum', 59.9386, 30.3322, 'http://maps-backend.example/map/api/getMoreInfo/id/102', 'Russian art.', 0, 'Museums', 1, 0, 0, 102, 'Russia', 'Saint Petersburg', 'Inzhenernaya 4', '', '', '', '', '', '', '10:00-18:00', '', 1, 2, 0),
 ('', 'Kunstkamera', 59.9415, 30.3046, 'http://maps-backend.example/map/api/getMoreInfo/id/103', 'Museum of anthropology.', 0, 'Museums', 1, 0, 0, 103, 'Russia', 'Saint Petersburg', 'Universitetskaya 3', '', '', '', '', '', '', '11:00-18:00', '', 1, 0, 0),
 ('', 'Palkin', 59.9322, 30.3471, 'http://maps-backend.example/map/api/getMoreInfo/id/201', 'Restaurant on Nevsky.', 0, 'Restaurants', 2, 0, 0, 201, 'Russia', 'Saint Petersburg', 'Nevsky 47', '', '', '', '', '', '', '12:00-24:00', '', 1, 1, 0),
 ('', 'Teplo', 59.9310, 30.3090, 'http://maps-backend.example/map/api/getMoreInfo/id/202', 'Cafe.', 0, 'Restaurants', 2, 0, 0, 202, 'Russia', 'Saint Petersburg', 'Bolshaya Morskaya 45', '', '', '', '', '', '', '09:00-24:00', '', 1, 0, 0),
 ('', 'St Isaac''s Cathedral', 59.9341, 30.3062, 'http://maps-backend.example/map/api/getMoreInfo/id/104', 'Cathedral with a colonnade you can climb.', 0, 'Saint Petersburg', 3, 1, 0, 104, 'Russia', 'Saint Petersburg', 'St Isaac''s Square 4', '', '', '', '', '', '', '10:30-18:00', '', 1, 0, 0),
 ('', 'Kazan Cathedral', 59.9343, 30.3245, 'http://maps-backend.example/map/api/getMoreInfo/id/105', 'Cathedral on Nevsky Prospekt.', 0, 'Saint Petersburg', 3, 0, 0, 105, 'Russia', 'Saint Petersburg', 'Kazanskaya Square 2', '', '', '', '', '', '', '07:00-20:00', '', 1, 0, 0),
 ('', 'Strelka of Vasilievsky Island', 59.9440, 30.3060, 'http://maps-backend.example/map/api/getMoreInfo/id/106', 'The island''s spit with the Rostral Columns.', 0, 'Saint Petersburg', 3, 0, 0, 106, 'Russia', 'Saint Petersburg', 'Birzhevaya Square', '', '', '', '', '', '', '', '', 1, 0, 0),
 ('', 'Peter and Paul Fortress', 59.9500, 30.3166, 'http://maps-backend.example/map/api/getMoreInfo/id/107', 'The city''s first fortress, on Zayachy Island.', 0, 'Saint Petersburg', 3, 0, 0, 107, 'Russia', 'Saint Petersburg', 'Zayachy Island 3', '', '', '', '', '', '', '10:00-21:00', '', 1, 0, 0);

CREATE VIRTUAL TABLE markers_virtual USING fts4 (name NOT NULL, latitude FLOAT NOT NULL, longitude FLOAT NOT NULL, server_id INTEGER, tokenize=unicode61);
INSERT INTO markers_virtual (name, latitude, longitude, server_id) SELECT name, latitude, longitude, server_id FROM markers;

CREATE TABLE addr_search (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, name, msa_address, latitude, longitude, server_id);
INSERT INTO addr_search (name, msa_address, latitude, longitude, server_id) VALUES
 ('', 'Nevsky prospekt 28', 59.9357, 30.3259, NULL),
 ('', 'Sadovaya ulitsa 12', 59.9368, 30.3323, NULL);
CREATE VIRTUAL TABLE addr_search_virtual USING fts4 (name, msa_address, latitude, longitude, server_id, tokenize=unicode61);
INSERT INTO addr_search_virtual (name, msa_address, latitude, longitude, server_id) SELECT name, msa_address, latitude, longitude, server_id FROM addr_search;

CREATE TABLE version (sqlite TEXT);
INSERT INTO version (sqlite) VALUES ('7');

CREATE TABLE author (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, authorId, author, authorUrl, license);
INSERT INTO author (authorId, author, authorUrl, license) VALUES ('1', 'City guide team', 'http://app-server.example', 'CC BY-SA 4.0');

CREATE TABLE orders (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, product_id INTEGER NOT NULL, icon_url NOT NULL, amount INTEGER, product_name, price, sent BOOL);

CREATE TABLE airport (name TEXT, code TEXT);
INSERT INTO airport (name, code) VALUES ('Saint Petersburg', 'LED'), ('Moscow', 'MOW'), ('Berlin', 'BER');
CREATE TABLE airport_name (code TEXT, name TEXT);
INSERT INTO airport_name (code, name) VALUES ('LED', 'Pulkovo'), ('SVO', 'Sheremetyevo');

CREATE TABLE map_list_first (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, map_id INTEGER, map_name TEXT);
